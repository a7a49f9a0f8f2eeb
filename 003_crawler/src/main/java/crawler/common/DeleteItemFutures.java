package crawler.common;

import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.Future;

/**
 * The pending results of delete batches.
 */
public class DeleteItemFutures extends LinkedList<Future<Collection<DeleteItem>>> {

  private static final long serialVersionUID = 1L;
}
