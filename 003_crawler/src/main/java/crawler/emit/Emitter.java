package crawler.emit;

import crawler.common.Component;
import crawler.common.Content;

import java.util.List;

/**
 * Sends crawled contents to their target (e.g. an index), and deletes defunct IDs from it.
 */
public interface Emitter extends Component<Emitter> {

  void emit(List<Content> contents) throws Exception;

  void delete(List<String> ids) throws Exception;
}
