package crawler.common;

import crawler.common.config.CrawlConfig;
import crawler.common.config.CrawlConfigException;

/**
 * A configurable part of a crawl (store, controller, fetcher, parser, transformer, emitter, file system...).
 * Implementations have a public no-argument constructor; see {@link ComponentFactory}.
 */
public interface Component<T> {

  void init(CrawlConfig.View<T> config) throws ComponentInitException;

  void shutdown();

  void validateConfig(CrawlConfig.View<T> testConfig) throws CrawlConfigException;
}
