/*
 * Decides whether a crawl item is refreshed by passing its ID, depth, last-modified time, fetched
 * and emitted dates and error flag to a script function named shouldRefresh, which is evaluated
 * once at construction.
 */
package crawler.common.refresh.impl;

import crawler.common.ComponentInitException;
import crawler.common.CrawlItem;
import crawler.common.refresh.RefreshPolicy;
import crawler.common.util.ScriptFunction;

/**
 * Refreshes items for which the configured script's
 * 'function shouldRefresh(id, depth, lastModified, lastFetched, lastEmitted, error)' returns true.
 */
public class ScriptRefreshPolicy implements RefreshPolicy {

  private final ScriptFunction function;

  public ScriptRefreshPolicy(final String script) throws ComponentInitException {
    this.function = new ScriptFunction(script, "shouldRefresh");
  }

  @Override
  public boolean shouldRefresh(final CrawlItem ci) {
    final Object r = this.function.call(ci.getID(), ci.getDepth(), ci.getLastModified(), ci.getFetchedDate(), 
        ci.getEmittedDate(), ci.isError());
    // A Boolean result is used as is; any other non-null result counts only if its string form
    // parses as "true", so null or "yes" means no refresh.
    return r instanceof Boolean ? (Boolean) r : null != r && Boolean.parseBoolean(r.toString());
  }
}
