package crawler.control;

/**
 * A crawl-controller operation failed or is not allowed in the current status.
 */
public class CrawlControllerException extends Exception {

  private static final long serialVersionUID = 1L;

  public CrawlControllerException(final String msg) {
    super(msg);
  }

  public CrawlControllerException(final String msg, final Throwable cause) {
    super(msg, cause);
  }
}
