/*
 * Builds crawl configs for a local directory tree, runs crawls to their end, and records what the
 * emitter received. config wires InMemoryStore or OnDiskStore, LocalCrawlController, FSFetcher and
 * CollectingEmitter; crawl and newCrawler turn it into a Crawler; await polls the controller's
 * status. CollectingEmitter writes into the static EMITTED and DELETED maps under its crawl ID,
 * and emittedIDs, deleted and reset read or clear them. Because these maps are static, entries
 * from earlier crawls with the same ID stay until reset is called.
 */
package crawler;

import crawler.common.Content;
import crawler.common.config.CrawlConfig;
import crawler.common.config.CrawlConfigException;
import crawler.common.config.annotations.Property;
import crawler.control.CrawlController;
import crawler.control.impl.local.LocalCrawlController;
import crawler.crawldb.Store;
import crawler.crawldb.impl.InMemoryStore;
import crawler.crawldb.impl.OnDiskStore;
import crawler.emit.Emitter;
import crawler.fetch.Fetcher;
import crawler.fetch.impl.fs.FSFetcher;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds crawls of a local directory tree and records what their emitter received.
 */
public final class CrawlTestSupport {

  private CrawlTestSupport() {}

  /** Emitted contents and deleted ID lists, per crawl ID. */
  public static final Map<String, List<Content>> EMITTED = new ConcurrentHashMap<String, List<Content>>();
  /**
   * Each element of a crawl's list is the ID list of one delete call, so a test can tell batches
   * apart.
   */
  public static final Map<String, List<List<String>>> DELETED = new ConcurrentHashMap<String, List<List<String>>>();

  /**
   * Keeps what it is given; fails any emit that contains an ID with its 'failOn' text.
   */
  public static class CollectingEmitter implements Emitter {
    @Property(title = "Fail on", type = Property.Type.STRING, defaultValue = "__EMPTY__")
    public static final String FAIL_ON_PROP = "failOn";

    /**
     * The crawl ID from the config, used as the key into EMITTED and DELETED.
     */
    private String id;
    private String failOn;

    @Override
    public void init(final CrawlConfig.View config) {
      this.id = config.getID();
      this.failOn = config.getString(FAIL_ON_PROP);
    }

    @Override
    public void emit(final List<Content> contents) {
      // Every content is checked before anything is stored, so a failing batch adds none of its
      // contents; with failOn null no check runs.
      if (null != this.failOn)
        for (final Content c : contents)
          if (c.getID().contains(this.failOn))
            throw new IllegalStateException("cannot emit " + c.getID());
      list(EMITTED, this.id).addAll(contents);
    }

    @Override
    public void delete(final List<String> ids) {
      // Stores a copy, so later changes to the caller's list do not alter the record.
      list(DELETED, this.id).add(new ArrayList<String>(ids));
    }

    @Override
    public void shutdown() {}

    @Override
    public void validateConfig(final CrawlConfig.View testConfig) throws CrawlConfigException {}
  }

  /**
   * Synchronized so that two emitter threads cannot each create a list for the same ID; the list
   * itself is synchronized for concurrent adds.
   */
  private static synchronized <T> List<T> list(final Map<String, List<T>> m, final String id) {
    List<T> l = m.get(id);
    if (null == l)
      m.put(id, l = Collections.synchronizedList(new ArrayList<T>()));
    return l;
  }

  /**
   * Returns a sorted copy of the IDs, so tests can compare emits without depending on thread
   * order.
   */
  public static List<String> emittedIDs(final String id) {
    final List<String> ids = new ArrayList<String>();
    for (final Content c : list(EMITTED, id))
      ids.add(c.getID());
    Collections.sort(ids);
    return ids;
  }

  public static List<List<String>> deleted(final String id) {
    return list(DELETED, id);
  }

  public static void reset(final String id) {
    EMITTED.remove(id);
    DELETED.remove(id);
  }

  /**
   * E.g. a file at /tmp/r/a.txt gets the ID "file:/tmp/r/a.txt".
   */
  public static String fileID(final File f) {
    return "file:" + f.getAbsolutePath();
  }

  public static File write(final File f, final String text) throws IOException {
    // Creates missing parent directories, so nested paths such as "sub/deep/c.txt" can be written
    // directly.
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  /** Writes the file with a new last-modified date. */
  public static void change(final File f, final String text) throws IOException {
    // Adding 5000 ms to the old date makes the new date later even when the rewrite falls within
    // the same timestamp tick as the original write.
    final long lm = f.lastModified();
    write(f, text);
    f.setLastModified(lm + 5000);
  }

  /**
   * @param dbDir the on-disk crawl-DB directory, or null for an in-memory crawl DB
   * @param props global properties (name, value...), plus "emitter.failOn"
   */
  public static CrawlConfig config(final String id, final File root, final File dbDir, final Object... props) {
    final Map<String, Object> globals = new HashMap<String, Object>();
    // The default start link is root; a "startLinks" pair in props overwrites it, because the
    // pairs are put afterwards.
    globals.put("startLinks", new String[] { fileID(root) });
    final Map<String, Object> emitterProps = new HashMap<String, Object>();
    // props is read as name/value pairs, so an odd length throws on the missing value;
    // "emitter.failOn" goes to the emitter and all other names become global properties.
    for (int i = 0; i < props.length; i += 2)
      if (props[i].equals("emitter.failOn"))
        emitterProps.put(CollectingEmitter.FAIL_ON_PROP, props[i + 1]);
      else
        globals.put((String) props[i], props[i + 1]);
    // A null dbDir selects the in-memory store; otherwise OnDiskStore gets the directory path.
    final CrawlConfig.Key<Store> store = null == dbDir ? new CrawlConfig.Key<Store>(InMemoryStore.class) : 
      new CrawlConfig.Key<Store>(OnDiskStore.class, Collections.<String, Object>singletonMap(
          OnDiskStore.DIRECTORY_PROP, dbDir.getPath()));
    return new CrawlConfig(id, globals, store, new CrawlConfig.Key<CrawlController>(LocalCrawlController.class), 
        new CrawlConfig.Key<Fetcher>(FSFetcher.class), null, null, 
        Collections.singletonList(new CrawlConfig.Key<Emitter>(CollectingEmitter.class, emitterProps)));
  }

  public static Crawler newCrawler(final CrawlConfig config) throws Exception {
    final Crawler crawler = new Crawler();
    crawler.init(config.new View<Crawler>(new CrawlConfig.Key<Crawler>(Crawler.class)));
    return crawler;
  }

  /** Waits (up to 30 s) until the crawl is no longer starting, running or finishing. */
  public static CrawlController.Status await(final Crawler crawler) throws InterruptedException {
    // Polls every 20 ms until the status leaves the busy states or 30 s pass, then returns the
    // last status seen, which may still be busy.
    final long end = System.currentTimeMillis() + 30000;
    CrawlController.Status s;
    while (isBusy(s = crawler.getCrawlController().getStatus().getCrawlControllerStatus()) && 
        System.currentTimeMillis() < end)
      Thread.sleep(20);
    return s;
  }

  private static boolean isBusy(final CrawlController.Status s) {
    return CrawlController.Status.STARTING == s || CrawlController.Status.RUNNING == s || 
        CrawlController.Status.FINISHING == s;
  }

  /** Runs one crawl to its end; the crawler stays up so that its crawl DB can be read. */
  public static Crawler crawl(final CrawlConfig config) throws Exception {
    // Anything but FINISHED, including a timeout in await, fails with the status and the
    // controller's exceptions.
    final Crawler crawler = newCrawler(config);
    crawler.getCrawlController().start();
    final CrawlController.Status s = await(crawler);
    if (CrawlController.Status.FINISHED != s)
      throw new AssertionError("status=" + s + "; " + crawler.getCrawlController().getExceptions());
    return crawler;
  }
}
