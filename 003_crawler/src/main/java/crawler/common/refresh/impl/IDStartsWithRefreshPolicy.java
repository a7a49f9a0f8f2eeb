package crawler.common.refresh.impl;

import crawler.common.CrawlItem;
import crawler.common.refresh.RefreshPolicy;

/**
 * Refreshes items whose ID starts with one of the given prefixes.
 */
public class IDStartsWithRefreshPolicy implements RefreshPolicy {

  private final String[] prefixes;

  public IDStartsWithRefreshPolicy(final String[] prefixes) {
    this.prefixes = prefixes.clone();
  }

  @Override
  public boolean shouldRefresh(final CrawlItem ci) {
    for (final String p : this.prefixes)
      if (ci.getID().startsWith(p))
        return true;
    return false;
  }
}
