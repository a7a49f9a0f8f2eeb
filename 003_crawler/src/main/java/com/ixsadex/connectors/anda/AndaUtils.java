package com.ixsadex.connectors.anda;

import com.ixsadex.common.models.DataSource;

import crawler.common.config.CrawlConfig;
import crawler.common.config.CrawlConfigException;
import crawler.control.CrawlController;
import crawler.control.impl.local.LocalCrawlController;
import crawler.crawldb.Store;
import crawler.crawldb.impl.InMemoryStore;
import crawler.crawldb.impl.OnDiskStore;
import crawler.emit.Emitter;
import crawler.fetch.Fetcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a data source's crawl configuration.
 */
public final class AndaUtils {

  private AndaUtils() {
  }

  /**
   * The crawl configuration of a data source of the given type. The crawl ID is the data source's id. Global
   * properties are the data-source properties without prefix, "f."-prefixed ones are the fetcher's (so "f.fs."
   * ones are its FS's "fs." properties). A type's overridden defaults apply to properties the data source does not
   * set, its static properties replace any value the data source sets, and a static value of null leaves the
   * crawler's default. "crawlDBType" selects the crawl-DB store; an on-disk store keeps its files in the data
   * source's "directory" (default: the store's). There is no parser or transformer, and the emitter list is empty
   * (and may be added to).
   */
  public static CrawlConfig initConfig(DataSource ds, AndaType type) throws CrawlConfigException {
    Map<String, Object> globals = new HashMap<String, Object>(type.getGlobalOverriddenPropertyDefaults());
    Map<String, Object> fetcherProps = new HashMap<String, Object>(type.getFetcherOverriddenPropertyDefaults());
    for (Map.Entry<String, Object> e : ds.getProperties().entrySet()) {
      String key = e.getKey();
      if (key.startsWith(AndaType.FETCHER_PREFIX)) {
        fetcherProps.put(key.substring(AndaType.FETCHER_PREFIX.length()), e.getValue());
      } else if (!key.equals(AndaType.CRAWLDB_TYPE_PROP) && !key.equals(OnDiskStore.DIRECTORY_PROP)) {
        globals.put(key, e.getValue());
      }
    }
    putStatic(globals, type.getGlobalStaticProperties());
    putStatic(fetcherProps, type.getFetcherStaticProperties());

    Object dbType = ds.getProperty(AndaType.CRAWLDB_TYPE_PROP);
    CrawlConfig.Key<Store> store;
    if (dbType == null || AndaType.CrawlDBType.IN_MEMORY.getType().equals(dbType)) {
      store = new CrawlConfig.Key<Store>(InMemoryStore.class);
    } else if (AndaType.CrawlDBType.ON_DISK.getType().equals(dbType)) {
      Object dir = ds.getProperty(OnDiskStore.DIRECTORY_PROP);
      store = new CrawlConfig.Key<Store>(OnDiskStore.class, dir == null ? null
          : Collections.<String, Object>singletonMap(OnDiskStore.DIRECTORY_PROP, dir));
    } else {
      throw new CrawlConfigException(AndaType.CRAWLDB_TYPE_PROP, "Unknown crawl-database type: '" + dbType + "'");
    }

    return new CrawlConfig(ds.getId(), globals, store,
        new CrawlConfig.Key<CrawlController>(LocalCrawlController.class),
        new CrawlConfig.Key<Fetcher>(type.getFetcherClass(), fetcherProps), null, null,
        new ArrayList<CrawlConfig.Key<Emitter>>());
  }

  private static void putStatic(Map<String, Object> props, Map<String, Object> statics) {
    for (Map.Entry<String, Object> e : statics.entrySet()) {
      if (e.getValue() == null) {
        props.remove(e.getKey());
      } else {
        props.put(e.getKey(), e.getValue());
      }
    }
  }
}
