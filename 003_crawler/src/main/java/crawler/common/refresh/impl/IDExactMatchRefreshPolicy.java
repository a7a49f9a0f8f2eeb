/*
 * Refreshes an item only when its ID is one of the given strings, compared exactly and
 * case-sensitively.
 */
package crawler.common.refresh.impl;

import crawler.common.CrawlItem;
import crawler.common.refresh.RefreshPolicy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Refreshes items with one of the given IDs.
 */
public class IDExactMatchRefreshPolicy implements RefreshPolicy {

  private final Set<String> ids;

  public IDExactMatchRefreshPolicy(final String[] ids) {
    // Duplicate IDs collapse into one set entry, and lookup takes constant time.
    this.ids = new HashSet<String>(Arrays.asList(ids));
  }

  @Override
  public boolean shouldRefresh(final CrawlItem ci) {
    return this.ids.contains(ci.getID());
  }
}
