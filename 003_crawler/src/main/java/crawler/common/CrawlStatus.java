/*
 * Holds an immutable snapshot of a crawl: its ID, the controller's status, start and end times,
 * and counters. The Counters object is stored as passed, so for values fixed in time the caller
 * passes a copy such as Counters.deepCopy().
 */
package crawler.common;

import crawler.control.CrawlController;

/**
 * A snapshot of a crawl's status.
 */
public class CrawlStatus {

  private final String id;
  private final CrawlController.Status status;
  private final long startTime;
  private final long endTime;
  private final Counters counters;

  public CrawlStatus(final String id, final CrawlController.Status status, final long startTime, final long endTime,
      final Counters counters) {
    this.id = id;
    this.status = status;
    this.startTime = startTime;
    this.endTime = endTime;
    this.counters = counters;
  }

  public String getID() {
    return this.id;
  }

  public CrawlController.Status getCrawlControllerStatus() {
    return this.status;
  }

  public long getStartTime() {
    return this.startTime;
  }

  public long getEndTime() {
    return this.endTime;
  }

  public Counters getCounters() {
    return this.counters;
  }

  @Override
  public String toString() {
    // Renders as semicolon-separated key=value pairs, with the counters printed as their
    // name-to-value map.
    return "id=" + this.id + "; status=" + this.status + "; start=" + this.startTime + "; end=" + this.endTime + 
        "; counters=" + this.counters;
  }
}
