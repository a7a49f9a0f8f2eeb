/*
 * Compiles each regex once at construction and refreshes an item when any pattern matches its
 * entire ID.
 */
package crawler.common.refresh.impl;

import crawler.common.CrawlItem;
import crawler.common.refresh.RefreshPolicy;

import java.util.regex.Pattern;

/**
 * Refreshes items whose whole ID matches one of the given regexes.
 */
public class IDRegexMatchRefreshPolicy implements RefreshPolicy {

  private final Pattern[] patterns;

  public IDRegexMatchRefreshPolicy(final String[] regexes) {
    this.patterns = new Pattern[regexes.length];
    for (int i = 0; i < regexes.length; i++)
      this.patterns[i] = Pattern.compile(regexes[i]);
  }

  @Override
  public boolean shouldRefresh(final CrawlItem ci) {
    for (final Pattern p : this.patterns)
      if (p.matcher(ci.getID()).matches())
        return true;
    return false;
  }
}
