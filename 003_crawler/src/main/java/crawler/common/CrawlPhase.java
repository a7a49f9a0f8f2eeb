package crawler.common;

/**
 * The phases an item passes through; a {@link CrawlItemException} records the one it failed in.
 */
public enum CrawlPhase {
  FETCH, PARSE, TRANSFORM, EMIT
}
