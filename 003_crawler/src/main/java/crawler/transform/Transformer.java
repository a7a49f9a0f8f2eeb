package crawler.transform;

import crawler.common.Component;
import crawler.common.Content;

/**
 * Changes a parsed content's fields.
 */
public interface Transformer extends Component<Transformer> {

  void transform(Content content) throws Exception;
}
