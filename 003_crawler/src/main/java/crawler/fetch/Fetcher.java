package crawler.fetch;

import crawler.common.Component;
import crawler.common.Content;

/**
 * Fetches the content of an ID.
 */
public interface Fetcher extends Component<Fetcher> {

  /**
   * @param lastModified the item's last-modified date from its previous fetch (0 if none)
   * @param signature the item's content signature from its previous fetch (null if none)
   * @return never null; its ID is the canonical ID (a different ID makes the requested one an alias); content
   *   that has not changed since the previous fetch is returned discarded
   */
  Content fetch(String id, long lastModified, String signature) throws Exception;
}
