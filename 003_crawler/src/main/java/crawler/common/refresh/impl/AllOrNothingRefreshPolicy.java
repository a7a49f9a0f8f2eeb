/*
 * Two constants that ignore the item: ALL refreshes every item and NOTHING refreshes none, each
 * fixed by its constructor flag.
 */
package crawler.common.refresh.impl;

import crawler.common.CrawlItem;
import crawler.common.refresh.RefreshPolicy;

/**
 * Refreshes every item, or none.
 */
public enum AllOrNothingRefreshPolicy implements RefreshPolicy {
  ALL(true), NOTHING(false);

  private final boolean refresh;

  AllOrNothingRefreshPolicy(final boolean refresh) {
    this.refresh = refresh;
  }

  @Override
  public boolean shouldRefresh(final CrawlItem ci) {
    return this.refresh;
  }
}
