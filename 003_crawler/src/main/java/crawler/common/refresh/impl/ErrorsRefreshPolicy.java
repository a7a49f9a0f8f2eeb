package crawler.common.refresh.impl;

import crawler.common.CrawlItem;
import crawler.common.refresh.RefreshPolicy;

/**
 * Refreshes items that failed in their last crawl.
 */
public class ErrorsRefreshPolicy implements RefreshPolicy {

  @Override
  public boolean shouldRefresh(final CrawlItem ci) {
    return ci.isError();
  }
}
