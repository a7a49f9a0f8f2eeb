/*
 * Checks two failure paths of crawl set-up: a controller start that cannot open its crawl DB, and
 * validation of a configuration that lacks start links and has bad global values. Both tests build
 * their configuration through CrawlTestSupport, the first under a per-test temporary folder.
 */
package crawler.control.impl.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import crawler.CrawlTestSupport;
import crawler.Crawler;
import crawler.common.config.CrawlConfig;
import crawler.common.config.CrawlConfigException;
import crawler.control.CrawlController.Status;
import crawler.control.CrawlControllerException;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Error paths of the crawl controller's start and configuration checks.
 */
public class LocalCrawlControllerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** A start that fails to open the crawl DB leaves the controller startable and shuts down cleanly. */
  @Test
  public void failedStartCanBeShutDown() throws Exception {
    final Crawler c = CrawlTestSupport.newCrawler(
        CrawlTestSupport.config("empty", this.tmp.getRoot(), null, "startLinks", new String[0]));
    try {
      c.getCrawlController().start();
      fail();
    }
    catch (CrawlControllerException e) {
      assertEquals("Failed to open the crawldb", e.getMessage());
    }
    // After the failed start the status is still READY, not a failed or running state.
    assertEquals(Status.READY, c.getCrawlController().getStatus().getCrawlControllerStatus());
    c.getCrawlController().shutdown();
    assertFalse(c.isActive());
    // After a clean shutdown the exception list is null, not an empty list.
    assertEquals(null, c.getCrawlController().getExceptions());
  }

  /** Missing start links and a bad CSV format are reported per property, not as a crash. */
  @Test
  public void validationReportsMissingStartLinks() throws Exception {
    final CrawlConfig full = CrawlTestSupport.config("v", new File("/x"), null);
    final Map<String, Object> globals = new HashMap<String, Object>();
    // A chunk size of 0 and a CSV format of "tsv" are both expected to be reported as invalid.
    globals.put("chunkSize", 0);
    globals.put("csvFormat", "tsv");
    // Reuses the store, controller, fetcher and emitter keys of a full config, so only the globals
    // and the two null arguments differ from it.
    final CrawlConfig noLinks = new CrawlConfig("v", globals, full.getCrawlDBStoreConfigKey(), 
        full.getCrawlControllerConfigKey(), full.getFetcherConfigKey(), null, null, full.getEmitterConfigKeys());
    try {
      noLinks.validateAllConfig();
      fail();
    }
    catch (CrawlConfigException e) {
      // containsAll, so further reported properties do not fail the test; validation must collect
      // all three, not stop at the first.
      assertTrue(e.getPropertyToMessageMap().keySet().containsAll(
          Arrays.asList("startLinks", "chunkSize", "csvFormat")));
    }
  }
}
