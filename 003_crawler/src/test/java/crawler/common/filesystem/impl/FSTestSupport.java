/*
 * Shared by the file-system tests: it builds a config that runs FSFetcher on a given FS class and
 * emits to CollectingEmitter. open uses that config only to initialise and open the file system
 * directly, while crawl runs a full crawl and gathers the emitted contents. assertFile then checks
 * a content's signature, length and date against the expected text.
 */
package crawler.common.filesystem.impl;

import static org.junit.Assert.assertEquals;

import crawler.CrawlTestSupport;
import crawler.Crawler;
import crawler.common.ComponentFactory;
import crawler.common.Content;
import crawler.common.config.CrawlConfig;
import crawler.control.CrawlController;
import crawler.control.impl.local.LocalCrawlController;
import crawler.crawldb.Store;
import crawler.crawldb.impl.InMemoryStore;
import crawler.emit.Emitter;
import crawler.fetch.Fetcher;
import crawler.fetch.impl.fs.FSFetcher;
import crawler.common.filesystem.FS;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Opens a file system from its properties, and crawls a tree of it through FSFetcher.
 */
final class FSTestSupport {

  private FSTestSupport() {}

  /**
   * Each FS property is copied into the fetcher properties under FSFetcher.FS_PREFIX, next to the
   * FS class name, so FSFetcher can create and configure the file system.
   */
  private static CrawlConfig config(final String id, final String startLink, final Class<? extends FS> fsClass,
      final Map<String, Object> fsProps) {
    final Map<String, Object> globals = new HashMap<String, Object>();
    globals.put("startLinks", new String[] { startLink });
    final Map<String, Object> fetcherProps = new HashMap<String, Object>();
    fetcherProps.put(FSFetcher.FS_CLASS_PROP, fsClass.getName());
    for (final Map.Entry<String, Object> e : fsProps.entrySet())
      fetcherProps.put(FSFetcher.FS_PREFIX + e.getKey(), e.getValue());
    // An in-memory store, and an emitter without properties, so no failOn is set.
    return new CrawlConfig(id, globals, new CrawlConfig.Key<Store>(InMemoryStore.class), 
        new CrawlConfig.Key<CrawlController>(LocalCrawlController.class), 
        new CrawlConfig.Key<Fetcher>(FSFetcher.class, fetcherProps), null, null, 
        Collections.singletonList(new CrawlConfig.Key<Emitter>(CrawlTestSupport.CollectingEmitter.class)));
  }

  /** The file system initialised from its properties, as FSFetcher makes it, and opened. */
  static <F extends FS> F open(final Class<F> fsClass, final Map<String, Object> fsProps) throws Exception {
    // The start link is empty because this config is used only to build a component View.
    final CrawlConfig config = config("fs", "", fsClass, fsProps);
    final FS fs = ComponentFactory.initComponent(config.new View<FS>(new CrawlConfig.Key<FS>(fsClass, fsProps)));
    fs.open();
    return fsClass.cast(fs);
  }

  /** Crawls startLink through FSFetcher on fsClass; @return the emitted contents by ID */
  static Map<String, Content> crawl(final String id, final String startLink, final Class<? extends FS> fsClass,
      final Map<String, Object> fsProps) throws Exception {
    CrawlTestSupport.reset(id);
    final Crawler crawler = CrawlTestSupport.crawl(config(id, startLink, fsClass, fsProps));
    crawler.getCrawlController().shutdown();
    // The TreeMap orders contents by ID; if one ID were emitted twice, the later content would
    // replace the earlier.
    final Map<String, Content> emitted = new TreeMap<String, Content>();
    for (final Content c : CrawlTestSupport.EMITTED.get(id))
      emitted.put(c.getID(), c);
    return emitted;
  }

  /** Asserts that the emitted content holds text, its length and the given date. */
  static void assertFile(final Content content, final String text, final long lastModified) {
    final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    // The expected signature comes from a fresh Content over the same bytes, so it matches only if
    // the crawled file's content is exactly text.
    assertEquals(new Content(content.getID(), 0, bytes).getSignature(), content.getFieldValue("contentSignature"));
    // The length field is compared as a long, e.g. 5L for "alpha".
    assertEquals((long) bytes.length, content.getFieldValue("length"));
    assertEquals(lastModified, content.getLastModified());
  }
}
