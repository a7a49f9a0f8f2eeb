/*
 * Runs one whole crawl job per test over a temporary directory tree and checks what
 * CollectingEmitter received and what the crawl DB maps hold afterwards. Each test builds a config
 * with CrawlTestSupport.config, runs it to FINISHED with CrawlTestSupport.crawl, and reads results
 * through emittedIDs, deleted and the controller's map lookups. The static EMITTED and DELETED
 * records are keyed by crawl ID and outlive a crawl, so each test calls reset before a crawl whose
 * output it compares. The crawler stays up after crawl so its DB can be read, and the test must
 * call shutdown before starting another crawler on the same DB directory.
 */
package crawler;

import static crawler.CrawlTestSupport.change;
import static crawler.CrawlTestSupport.config;
import static crawler.CrawlTestSupport.crawl;
import static crawler.CrawlTestSupport.deleted;
import static crawler.CrawlTestSupport.emittedIDs;
import static crawler.CrawlTestSupport.fileID;
import static crawler.CrawlTestSupport.reset;
import static crawler.CrawlTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import crawler.common.AliasTarget;
import crawler.common.Aliases;
import crawler.common.Content;
import crawler.common.CrawlItem;
import crawler.common.CrawlPhase;
import crawler.common.DeleteItem;
import crawler.control.CrawlController;
import crawler.control.CrawlController.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One crawl job each, through Crawler and LocalCrawlController over a temporary directory tree.
 */
public class CrawlJobsTest {

  /**
   * Gives each test a fresh directory, so files and on-disk crawl DBs never carry over between
   * tests.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * root is the crawled tree; db is the on-disk crawl DB directory, passed only by tests whose
   * later crawls must see an earlier crawl's state.
   */
  private File root, db;

  @Before
  public void setUp() throws Exception {
    this.root = this.tmp.newFolder("root");
    this.db = this.tmp.newFolder("db");
  }

  /**
   * Maps a path relative to root to the ID the crawl uses, e.g. "sub/b.txt" becomes "file:" + root
   * + "/sub/b.txt"; id("") is the ID of root itself.
   */
  private String id(final String path) {
    return fileID(new File(this.root, path));
  }

  /**
   * Looks up one key of a named crawl DB map through the controller and returns null when the key
   * is absent, so it only works before the crawler is shut down.
   */
  private static <V> V entry(final Crawler c, final String map, final Class<V> type, final String key) 
      throws Exception {
    final Map.Entry<String, V> e = c.getCrawlController().getMapEntry(map, String.class, type, key);
    return null == e ? null : e.getValue();
  }

  private CrawlItem finished(final Crawler c, final String path) throws Exception {
    return entry(c, "FINISHED_MAP", CrawlItem.class, id(path));
  }

  /** Depth and max items bound the crawl (in-memory crawl DB). */
  @Test
  public void depthAndMaxItems() throws Exception {
    // Creates one file directly under root and one inside sub.
    write(new File(this.root, "a.txt"), "a");
    write(new File(this.root, "sub/b.txt"), "b");
    reset("c2d");
    // With depth 1, a.txt is emitted and the directory sub still reaches FINISHED_MAP, but b.txt
    // inside it is not emitted.
    Crawler c = crawl(config("c2d", this.root, null, "depth", 1));
    assertEquals(Arrays.asList(id("a.txt")), emittedIDs("c2d"));
    assertNotNull(finished(c, "sub"));
    c.getCrawlController().shutdown();

    // Second case: with maxItems 2 and one fetch thread, exactly two items reach FINISHED_MAP.
    reset("c2m");
    c = crawl(config("c2m", this.root, null, "maxItems", 2, "fetchThreads", 1));
    assertEquals(2, c.getCrawlController().getAccessibleMapSize("FINISHED_MAP"));
    c.getCrawlController().shutdown();
  }

  /** A second crawl by a new crawler on the on-disk crawl DB refreshes what its policy selects. */
  @Test
  public void refreshPolicyOnDisk() throws Exception {
    write(new File(this.root, "a.txt"), "a");
    write(new File(this.root, "sub/b.txt"), "b");
    write(new File(this.root, "sub/deep/c.txt"), "c");
    reset("c2r");
    // The first crawl on the on-disk DB emits all three files.
    crawl(config("c2r", this.root, this.db)).getCrawlController().shutdown();
    assertEquals(3, emittedIDs("c2r").size());

    // change moves each last-modified date forward by 5 s, so a refresh can see that a.txt and
    // b.txt changed.
    change(new File(this.root, "a.txt"), "a2");
    change(new File(this.root, "sub/b.txt"), "b2");
    reset("c2r");
    // The script selects only IDs containing "/sub": a.txt changed but is not selected, so it is
    // not emitted; b.txt is selected and changed, so it is emitted; c.txt is selected but
    // unchanged, so it finishes with the discard message "Unmodified".
    final Crawler c = crawl(config("c2r", this.root, this.db, "refreshAll", false, "refreshScript", 
        "function shouldRefresh(id, depth, lastModified, lastFetched, lastEmitted, error) { " + 
        "return id.indexOf('/sub') >= 0; }"));
    // a.txt is not refreshed; c.txt is refreshed but unmodified
    assertEquals(Arrays.asList(id("sub/b.txt")), emittedIDs("c2r"));
    assertEquals("Unmodified", finished(c, "sub/deep/c.txt").getDiscardMessage());
    c.getCrawlController().shutdown();
  }

  /** A start link in another form becomes an alias of the fetched ID; aliases expire in later crawls. */
  @Test
  public void aliasesAndExpiry() throws Exception {
    write(new File(this.root, "b.txt"), "same");
    write(new File(this.root, "sub/a.txt"), "same");
    final String startLink = "file://" + this.root.getAbsolutePath();
    reset("c3");
    // With dedupe, sub/a.txt has the same content as b.txt, so it becomes an alias of b.txt and is
    // listed in b.txt's inverse aliases.
    Crawler c = crawl(config("c3", this.root, this.db, "startLinks", new String[] { startLink }, "dedupe", true));
    assertEquals(id(""), entry(c, "ALIAS_MAP", AliasTarget.class, startLink).getID());
    assertEquals(id("b.txt"), entry(c, "ALIAS_MAP", AliasTarget.class, id("sub/a.txt")).getID());
    assertTrue(entry(c, "INVERSE_ALIAS_MAP", Aliases.class, id("b.txt")).contains(id("sub/a.txt")));
    c.getCrawlController().shutdown();

    // the expiry must reach the disk: it is read back by a third crawl
    assertTrue(new File(this.root, "sub/a.txt").delete());
    // Two crawls run, each on a new crawler over the same DB; the second shows that the alias
    // removed by the first stayed removed on disk.
    for (int i = 0; i < 2; i++) {
      c = crawl(config("c3", this.root, this.db, "startLinks", new String[] { startLink }, "dedupe", true));
      assertNull(entry(c, "ALIAS_MAP", AliasTarget.class, id("sub/a.txt")));
      final Aliases inverse = entry(c, "INVERSE_ALIAS_MAP", Aliases.class, id("b.txt"));
      // The inverse entry may be gone entirely or merely lack the deleted ID; either passes.
      assertTrue(null == inverse || !inverse.contains(id("sub/a.txt")));
      c.getCrawlController().shutdown();
    }
  }

  /**
   * A duplicate is skipped; when a crawl makes an emitted item a duplicate of an item that then changes, the
   * item is crawled again and emitted, and no empty delete is sent.
   */
  @Test
  public void dedupe() throws Exception {
    // x.txt and sub/z.txt share the content "X", so z.txt becomes an alias of x.txt and only x.txt
    // and y.txt are emitted.
    write(new File(this.root, "x.txt"), "X");
    write(new File(this.root, "sub/y.txt"), "Y");
    write(new File(this.root, "sub/z.txt"), "X");
    reset("c4");
    Crawler c = crawl(config("c4", this.root, this.db, "dedupe", true, "dedupeSaveSignature", true));
    assertEquals(Arrays.asList(id("sub/y.txt"), id("x.txt")), emittedIDs("c4"));
    assertEquals(id("x.txt"), entry(c, "ALIAS_MAP", AliasTarget.class, id("sub/z.txt")).getID());
    // The first content in emit order must carry a "signature" field because dedupeSaveSignature
    // is set.
    assertNotNull(CrawlTestSupport.EMITTED.get("c4").get(0).getFieldValue("signature"));
    c.getCrawlController().shutdown();

    // Now x.txt holds y.txt's old content "Y" and y.txt moves on to "Z"; z.txt, an alias of x.txt
    // until now, must be crawled and emitted again.
    change(new File(this.root, "x.txt"), "Y");
    change(new File(this.root, "sub/y.txt"), "Z");
    reset("c4");
    c = crawl(config("c4", this.root, this.db, "dedupe", true));
    // All three IDs are emitted, and no delete call, not even one with an empty list, reaches the
    // emitter.
    assertEquals(Arrays.asList(id("sub/y.txt"), id("sub/z.txt"), id("x.txt")), emittedIDs("c4"));
    assertTrue(deleted("c4").toString(), deleted("c4").isEmpty());
    c.getCrawlController().shutdown();
  }

  /** A removed file and, after re-evaluation, a newly excluded one are deleted through the emitter. */
  @Test
  public void deletion() throws Exception {
    write(new File(this.root, "a.txt"), "a");
    write(new File(this.root, "b.txt"), "b");
    reset("c5");
    // With deleteErrorsAfter 1, a file that vanishes is deleted in the very next crawl.
    crawl(config("c5", this.root, this.db, "deleteErrorsAfter", 1)).getCrawlController().shutdown();
    assertTrue(new File(this.root, "b.txt").delete());
    Crawler c = crawl(config("c5", this.root, this.db, "deleteErrorsAfter", 1));
    // Exactly one delete call was made, holding only b.txt, and DELETED_MAP marks b.txt as
    // deleted.
    assertEquals(Collections.singletonList(Arrays.asList(id("b.txt"))), deleted("c5"));
    assertTrue(entry(c, "DELETED_MAP", DeleteItem.class, id("b.txt")).isDeleted());
    c.getCrawlController().shutdown();

    reset("c5");
    // Excluding "txt" and re-evaluating the DB on start makes a.txt illegal, so it is deleted;
    // b.txt, already deleted, is not sent again.
    c = crawl(config("c5", this.root, this.db, "excludeExtensions", new String[] { "txt" }, 
        "reevaluateCrawlDBOnStart", true));
    assertEquals(Collections.singletonList(Arrays.asList(id("a.txt"))), deleted("c5"));
    c.getCrawlController().shutdown();
  }

  /** Excluded extensions are not fetched; rewritten links (and start links, in every crawl) are followed. */
  @Test
  public void linkLegalityAndRewriting() throws Exception {
    write(new File(this.root, "docs/a.txt"), "a");
    write(new File(this.root, "docs/x.log"), "log");
    write(new File(this.root, "mirror/a.txt"), "a");
    // The start link is mirror with tree restriction off; the script rewrites "/mirror" to
    // "/docs", so the crawl follows docs instead; x.log is excluded and never becomes a candidate.
    final Object[] props = new Object[] { "startLinks", new String[] { id("mirror") }, "restrictToTree", false, 
        "excludeExtensions", new String[] { "log" }, 
        "rewriteLinkScript", "function rewriteLink(link) { return link.replace('/mirror', '/docs'); }" };
    reset("c6");
    Crawler c = crawl(config("c6", this.root, this.db, props));
    assertEquals(Arrays.asList(id("docs/a.txt")), emittedIDs("c6"));
    assertNull(entry(c, "CANDIDATES_MAP", CrawlItem.class, id("docs/x.log")));
    c.getCrawlController().shutdown();

    // A second crawl with the same properties rewrites the start link again, so docs is finished
    // and mirror never is.
    c = crawl(config("c6", this.root, this.db, props));
    assertNotNull(finished(c, "docs"));
    assertNull(finished(c, "mirror"));
    c.getCrawlController().shutdown();
  }

  /** A CSV file and a zip (holding a CSV file) are split into embedded items. */
  @Test
  public void splitting() throws Exception {
    // A header line and two rows, which should yield the embedded items data.csv#1 and data.csv#2.
    write(new File(this.root, "data.csv"), "name,qty\nx,1\ny,2\n");
    // The zip holds a text entry and a CSV with header "h" and one row, so inner.csv is split
    // again into inner.csv#1.
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(this.root, "arch.zip")))) {
      zip.putNextEntry(new ZipEntry("e1.txt"));
      zip.write("hello".getBytes(StandardCharsets.UTF_8));
      zip.putNextEntry(new ZipEntry("inner.csv"));
      zip.write("h\nv\n".getBytes(StandardCharsets.UTF_8));
    }
    reset("c7");
    final Crawler c = crawl(config("c7", this.root, null));
    final String csv = id("data.csv"), arch = id("arch.zip");
    // emittedIDs is sorted, which puts every arch.zip ID before the data.csv ones.
    assertEquals(Arrays.asList(arch, arch + "#e1.txt", arch + "#inner.csv", arch + "#inner.csv#1", csv, 
        csv + "#1", csv + "#2"), emittedIDs("c7"));
    for (final Content content : CrawlTestSupport.EMITTED.get("c7"))
      if (content.getID().equals(csv + "#2"))
        assertEquals("2", content.getFieldValue("qty"));
    // The CSV records its embedded items as an integer count per ID (2 rows), while the zip
    // records the names of its direct entries only.
    assertEquals(Collections.singletonMap(csv, 2), finished(c, "data.csv").getIntegerEmbeddedIDs());
    assertEquals(new HashSet<String>(Arrays.asList(arch + "#e1.txt", arch + "#inner.csv")), 
        finished(c, "arch.zip").getEmbeddedIDs());
    c.getCrawlController().shutdown();
  }

  /** Fetches are spaced by the fetch delay; a failed batch emit is retried item by item (or not). */
  @Test
  public void fetchDelayAndEmitRetry() throws Exception {
    for (final String f : new String[] { "good1.txt", "good2.txt", "bad.txt" })
      write(new File(this.root, f), f);
    reset("c8r");
    final long start = System.currentTimeMillis();
    // Every emit to the one emitter thread fails if it contains an ID with "bad", which only
    // bad.txt does.
    Crawler c = crawl(config("c8r", this.root, null, "fetchDelayMS", 100, "emitThreads", 1, 
        "emitter.failOn", "bad"));
    // With a 100 ms fetch delay, the crawl must take at least 300 ms, that is three spaced gaps.
    assertTrue(System.currentTimeMillis() - start >= 300);
    // Retrying item by item emits both good files; bad.txt ends in ERRORS_MAP with the EMIT phase.
    assertEquals(Arrays.asList(id("good1.txt"), id("good2.txt")), emittedIDs("c8r"));
    assertEquals(CrawlPhase.EMIT, entry(c, "ERRORS_MAP", CrawlItem.class, id("bad.txt")).getError().getPhase());
    c.getCrawlController().shutdown();

    reset("c8n");
    // Without item retry, the failed batch is not split, so none of the three files is emitted and
    // all three land in ERRORS_MAP.
    c = crawl(config("c8n", this.root, null, "emitThreads", 1, "retryEmit", false, "emitter.failOn", "bad"));
    assertEquals(Collections.emptyList(), emittedIDs("c8n"));
    assertEquals(3, c.getCrawlController().getAccessibleMapSize("ERRORS_MAP"));
    c.getCrawlController().shutdown();
  }

  /** A stopped crawl resumes where it stopped; an aborted one ends in ERROR. */
  @Test
  public void stopResumeAndAbort() throws Exception {
    for (int i = 0; i < 8; i++)
      write(new File(this.root, "f" + i + ".txt"), "f" + i);
    reset("c8s");
    // newCrawler rather than crawl, so the test controls start and stop itself; a 150 ms fetch
    // delay with chunks of 2 keeps the crawl from finishing within the 400 ms sleep.
    Crawler c = CrawlTestSupport.newCrawler(config("c8s", this.root, null, "fetchDelayMS", 150, "chunkSize", 2));
    final CrawlController cc = c.getCrawlController();
    cc.start();
    Thread.sleep(400);
    cc.stop();
    assertEquals(Status.STOPPED, cc.getStatus().getCrawlControllerStatus());
    final int emittedBeforeResume = emittedIDs("c8s").size();
    assertTrue(emittedBeforeResume < 8);
    cc.start();
    assertEquals(Status.FINISHED, CrawlTestSupport.await(c));
    final List<String> emitted = emittedIDs("c8s");
    assertEquals(8, emitted.size());
    // The set size proves that no file was emitted twice across the stop and resume.
    assertEquals(8, new HashSet<String>(emitted).size());
    cc.shutdown();
    assertFalse(c.isActive());

    // A second crawl, aborted 200 ms after start, must report ERROR with "Aborted" as its first
    // exception.
    c = CrawlTestSupport.newCrawler(config("c8a", this.root, null, "fetchDelayMS", 150, "chunkSize", 2));
    c.getCrawlController().start();
    Thread.sleep(200);
    c.getCrawlController().abort();
    assertEquals(Status.ERROR, c.getCrawlController().getStatus().getCrawlControllerStatus());
    assertEquals("Aborted", c.getCrawlController().getExceptions().get(0).getMessage());
    // Polls up to 100 times 50 ms, i.e. 5 s, for the crawler's threads to wind down.
    for (int i = 0; i < 100 && c.isActive(); i++)
      Thread.sleep(50);
    assertFalse(c.isActive());
  }
}
