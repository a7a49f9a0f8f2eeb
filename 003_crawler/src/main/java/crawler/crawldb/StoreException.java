/*
 * Checked exception for failed store operations, with a message and optionally the underlying
 * cause.
 */
package crawler.crawldb;

/**
 * A crawl-DB store operation failed.
 */
public class StoreException extends Exception {

  private static final long serialVersionUID = 1L;

  public StoreException(final String msg) {
    super(msg);
  }

  public StoreException(final String msg, final Throwable cause) {
    super(msg, cause);
  }
}
