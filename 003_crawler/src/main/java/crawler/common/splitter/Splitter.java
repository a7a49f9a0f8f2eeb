package crawler.common.splitter;

import crawler.common.Content;
import crawler.common.EmbeddedContent;

/**
 * Splits a container's content (a CSV file, an archive...) into embedded contents.
 */
public interface Splitter {

  /**
   * @return the embedded contents, whose IDs are the content's ID, {@link EmbeddedContent#SEP_CHAR} and a name or
   *   number; or null if this splitter does not apply to the content
   */
  EmbeddedContent[] split(Content content) throws Exception;
}
