package crawler.common;

/**
 * An item failed in one phase of the crawl; <code>index</code> is the failing transformer or emitter (else -1).
 */
public class CrawlItemException extends Exception {

  private static final long serialVersionUID = 1L;

  private final CrawlPhase phase;
  private final int index;

  public CrawlItemException(final String msg, final Throwable cause, final CrawlPhase phase) {
    this(msg, cause, phase, -1);
  }

  public CrawlItemException(final String msg, final Throwable cause, final CrawlPhase phase, final int index) {
    super(msg, cause);
    this.phase = phase;
    this.index = index;
  }

  public CrawlPhase getPhase() {
    return this.phase;
  }

  public int getIndex() {
    return this.index;
  }
}
