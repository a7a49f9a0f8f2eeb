package crawler.common.refresh.impl;

import crawler.common.CrawlItem;
import crawler.common.refresh.RefreshPolicy;

/**
 * Refreshes items last fetched at least the given number of seconds ago.
 */
public class FetchedDateRefreshPolicy implements RefreshPolicy {

  private final long maxAgeMS;

  public FetchedDateRefreshPolicy(final int seconds) {
    this.maxAgeMS = seconds * 1000L;
  }

  @Override
  public boolean shouldRefresh(final CrawlItem ci) {
    return System.currentTimeMillis() - ci.getFetchedDate() >= this.maxAgeMS;
  }
}
