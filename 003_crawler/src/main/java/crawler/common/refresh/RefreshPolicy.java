package crawler.common.refresh;

import crawler.common.CrawlItem;

/**
 * Decides which finished (or failed) items are crawled again in the next crawl cycle.
 */
public interface RefreshPolicy {

  boolean shouldRefresh(CrawlItem ci);
}
