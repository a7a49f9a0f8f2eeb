package crawler.parse;

import crawler.common.Component;
import crawler.common.Content;

/**
 * Turns a content's raw bytes into fields.
 */
public interface Parser extends Component<Parser> {

  void parse(Content content) throws Exception;
}
