/*
 * Combines refresh policies with OR: they are asked in list order, the first that says yes
 * decides, and in diagnostic mode that policy's class name is logged with the item ID.
 */
package crawler.common.refresh;

import crawler.common.CrawlItem;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Refreshes an item if any of its policies says so.
 */
public class ChainedRefreshPolicy implements RefreshPolicy {

  private static final Logger LOG = LoggerFactory.getLogger(ChainedRefreshPolicy.class);

  private final List<RefreshPolicy> policies;
  private final boolean diagnosticMode;

  public ChainedRefreshPolicy(final List<RefreshPolicy> policies, final boolean diagnosticMode) {
    // Copied, so later changes to the caller's list do not alter the chain; an empty list never
    // refreshes.
    this.policies = new ArrayList<RefreshPolicy>(policies);
    this.diagnosticMode = diagnosticMode;
  }

  @Override
  public boolean shouldRefresh(final CrawlItem ci) {
    for (final RefreshPolicy p : this.policies)
      if (p.shouldRefresh(ci)) {
        if (this.diagnosticMode)
          LOG.info("Refreshing [ {} ] by {}", ci.getID(), p.getClass().getSimpleName());
        return true;
      }
    return false;
  }
}
