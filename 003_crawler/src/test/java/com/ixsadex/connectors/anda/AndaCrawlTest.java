/*
 * Runs the connector's crawler end to end against IndexEndpointRecorder, a local HTTP server that
 * records pipeline and document requests. setUp writes a two-file tree under a temporary root.
 * dataSource writes a Filesystem data-source JSON whose on-disk crawl DB lives in a temporary
 * directory, then reads it back. crawl runs a crawler to its final status and then shuts its
 * controller down. The tests cover indexing, deletion on a later crawl, an SMB share, and the
 * connector types' schema, field mapping and validation.
 */
package com.ixsadex.connectors.anda;

import static crawler.CrawlTestSupport.fileID;
import static crawler.CrawlTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixsadex.apollo.pipeline.index.config.transform.FieldMappingConfig;
import com.ixsadex.apollo.pipeline.schema.IntegerType;
import com.ixsadex.apollo.pipeline.schema.ObjectType;
import com.ixsadex.apollo.pipeline.schema.StringType;
import com.ixsadex.apollo.pipeline.schema.validation.ValidationError;
import com.ixsadex.common.models.DataSource;
import com.ixsadex.connectors.anda.type.AndaTypes;

import crawler.Crawler;
import crawler.common.CrawlItem;
import crawler.control.CrawlController.Status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import shaded.org.codehaus.jackson.JsonNode;

/**
 * The crawler's start with the "Filesystem" connector type, into a stand-in of the index-pipeline endpoints,
 * an SMB data source, and the connector types' schema, field mapping and validation.
 */
public class AndaCrawlTest {

  /**
   * A new temporary folder per test, deleted afterwards, so crawl DBs and files do not carry over
   * between tests.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * A new recorder per test on its own free port, closed in tearDown.
   */
  private IndexEndpointRecorder rec;
  private File root, db;

  @Before
  public void setUp() throws Exception {
    rec = new IndexEndpointRecorder();
    root = tmp.newFolder("root");
    db = tmp.newFolder("db");
    // One file in the root and one in a subdirectory, so the crawl must follow directory links to
    // find both.
    write(new File(root, "a.txt"), "alpha");
    write(new File(root, "sub/b.txt"), "beta");
  }

  @After
  public void tearDown() {
    rec.close();
  }

  private DataSource dataSource(String id, String properties) throws Exception {
    File json = tmp.newFile();
    // The properties argument is inserted after the directory entry, so callers pass a fragment
    // that begins with a comma, such as ", \"depth\": \"x\"".
    write(json, "{\"id\": \"" + id + "\", \"type\": \"Filesystem\", \"collection\": \"docs\", \"properties\": {"
        + "\"startLinks\": [\"" + fileID(root) + "\"], \"crawlDBType\": \"on-disk\", \"directory\": \""
        + db.getPath() + "\"" + properties + "}}");
    return AndaCrawl.readDataSource(json);
  }

  private Status crawl(DataSource ds, ByteArrayOutputStream out) throws Exception {
    // The crawler is pointed at the recorder's URL, so its pipeline and document requests land
    // there.
    final Crawler c = AndaCrawl.newCrawler(ds, rec.getURL());
    try {
      return AndaCrawl.run(c, new PrintStream(out, true)).getCrawlControllerStatus();
    } finally {
      // In finally, so the controller is shut down even when the run throws.
      c.getCrawlController().shutdown();
    }
  }

  /** A file tree crawled from the start goes into the data source's index pipeline, which the start creates. */
  @Test
  public void crawlIntoIndexPipeline() throws Exception {
    DataSource ds = dataSource("c1", "");
    // An empty error list means the data source is valid.
    assertEquals(Collections.emptyList(), AndaCrawl.validate(ds));
    final Crawler c = AndaCrawl.newCrawler(ds, rec.getURL());
    assertEquals(Status.READY, c.getCrawlController().getStatus().getCrawlControllerStatus());
    // Called on each document POST, so observedAtIndex records the controller status at the moment
    // of indexing.
    rec.observer = new Callable<Object>() {
      @Override
      public Object call() {
        return c.getCrawlController().getStatus().getCrawlControllerStatus();
      }
    };
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(Status.FINISHED, AndaCrawl.run(c, new PrintStream(out, true)).getCrawlControllerStatus());
    // Only the two files are emitted; the root and sub directories are discarded by the fetcher.
    assertTrue(out.toString(), out.toString().contains("emittedItems: 2"));

    // The first request looks up pipeline c1, which the recorder answers with 404; the second
    // creates it with a POST to the base path.
    assertEquals(Arrays.asList("GET /c1", "POST "), rec.requests.subList(0, 2));
    JsonNode stages = rec.pipelinesPosted.get(0).get("stages");
    assertEquals("field-mapping", stages.get(0).get("type").getTextValue());
    assertEquals("solr-index", stages.get(1).get("type").getTextValue());
    assertTrue(rec.requests.contains("POST /c1/collections/docs/index"));
    // indexedIDs(null) returns the sorted IDs of documents without commands, which here are just
    // the two files.
    assertEquals(Arrays.asList(fileID(new File(root, "a.txt")), fileID(new File(root, "sub/b.txt"))),
        rec.indexedIDs(null));
    // The first document POST happened while the crawl was RUNNING.
    assertEquals(Collections.singletonList(Status.RUNNING), rec.observedAtIndex.subList(0, 1));
    String docs = rec.posted.toString();
    assertTrue(docs, docs.contains("{\"name\":\"body\",\"value\":\"alpha\"}"));
    // lastModified reaches the index as an ISO-8601 UTC date-time string.
    assertTrue(docs, docs.matches(".*\"name\":\"lastModified\",\"value\":\"\\d{4}-\\d\\d-\\d\\dT[^\"]*Z\".*"));

    // After the run, a.txt's item can be read from the finished map through the controller.
    assertNotNull(c.getCrawlController().getMapEntry("FINISHED_MAP", String.class, CrawlItem.class,
        fileID(new File(root, "a.txt"))));
    // This test builds its crawler itself instead of using crawl(), so it shuts the controller
    // down itself.
    c.getCrawlController().shutdown();
  }

  /** After a file is removed, the next crawl (deleting after one fetch error) deletes it in the index, then commits. */
  @Test
  public void deletionThroughEmitter() throws Exception {
    // The same data source is used for both crawls, so the second crawl uses the same crawl-DB
    // directory as the first.
    DataSource ds = dataSource("c5", ", \"deleteErrorsAfter\": 1");
    assertEquals(Status.FINISHED, crawl(ds, new ByteArrayOutputStream()));
    // Deleting b.txt makes the fetcher throw for it on the second crawl.
    assertTrue(new File(root, "sub/b.txt").delete());
    // Cleared, so indexedIDs sees only the second crawl's posts.
    rec.posted.clear();
    assertEquals(Status.FINISHED, crawl(ds, new ByteArrayOutputStream()));
    // Only b.txt gets a delete command; a.txt is not deleted.
    assertEquals(Arrays.asList(fileID(new File(root, "sub/b.txt"))), rec.indexedIDs("delete"));
    assertTrue(rec.posted.toString(), rec.posted.toString().contains("{\"commands\":[{\"name\":\"commit\""));
  }

  /** An SMB data source (settings of CIFS) crawls a folder of the samba share that .ci/samba.sh starts. */
  @Test
  public void smbDataSource() throws Exception {
    assertTrue(AndaTypes.get("SMB").getSchema().getRequired().contains("f.fs.cifsHost"));
    // System properties can point the test at another host and share; by default it uses
    // 127.0.0.1.
    String share = System.getProperty("smb.host", "127.0.0.1") + "/" + System.getProperty("smb.share", "crawl");
    // nanoTime gives each run its own folder, so files left by other runs are not crawled.
    File dir = new File(System.getProperty("smb.dir", "/tmp/crawler-smb/share"), "c22-" + System.nanoTime());
    write(new File(dir, "a.txt"), "alpha");
    write(new File(dir, "b.txt"), "beta");
    // The link ends in "/", and the indexed IDs are the link followed by each file name.
    String link = "smb://" + share + "/" + dir.getName() + "/";
    File json = tmp.newFile();
    write(json, "{\"id\": \"smb\", \"type\": \"SMB\", \"collection\": \"docs\", \"properties\": {"
        + "\"startLinks\": [\"" + link + "\"], \"f.fs.cifsHost\": \"" + share + "\", \"f.fs.cifsUser\": \""
        + System.getProperty("smb.user", "crawler") + "\", \"f.fs.cifsPassword\": \""
        + System.getProperty("smb.password", "crawler") + "\"}}");
    try {
      DataSource ds = AndaCrawl.readDataSource(json);
      assertEquals(Collections.emptyList(), AndaCrawl.validate(ds));
      assertEquals(Status.FINISHED, crawl(ds, new ByteArrayOutputStream()));
      assertEquals(Arrays.asList(link + "a.txt", link + "b.txt"), rec.indexedIDs(null));
    } finally {
      // In finally, so the shared folder is cleaned up even when an assertion fails.
      new File(dir, "a.txt").delete();
      new File(dir, "b.txt").delete();
      dir.delete();
    }
  }

  /**
   * A type's schema comes from the @Property annotations (less its fixed properties); its initial field mapping;
   * a data source is refused with the property named, by the schema or by the crawler's own checks.
   */
  @Test
  public void connectorTypeSchemaMappingValidation() throws Exception {
    ObjectType schema = AndaTypes.get("Filesystem").getSchema();
    assertTrue(schema.getRequired().contains("startLinks"));
    assertEquals("Max depth", schema.getProperties().get("depth").getTitle());
    // The depth default of -1 comes from the property annotation.
    assertEquals(Long.valueOf(-1), ((IntegerType) schema.getProperties().get("depth")).getDefaultValue());
    assertEquals(Arrays.asList("in-memory", "on-disk"),
        ((StringType) schema.getProperties().get("crawlDBType")).getAllowedValues());
    assertFalse(schema.getProperties().containsKey("legalURISchemes"));
    assertEquals("Basics", schema.getPropertyGroups().get(0).label);

    FieldMappingConfig mapping = AndaTypes.get("Filesystem").getInitialFieldMapping();
    assertEquals("charSet_s", mapping.getMappings().get(0).getTarget());
    assertEquals("body_t", mapping.getMappings().get(mapping.getMappings().size() - 1).getTarget());
    assertEquals("attr_$1", mapping.getUnmapped().getTarget());

    // With null properties, startLinks is missing and is the only error.
    DataSource noLinks = new DataSource("v", "Filesystem", null, "docs", null);
    assertEquals("startLinks", single(AndaCrawl.validate(noLinks)).field);
    // A non-integer depth, a chunkSize of 0 and an unknown type "Web" are each refused with
    // exactly the offending field named.
    assertEquals("depth", single(AndaCrawl.validate(dataSource("v", ", \"depth\": \"x\""))).field);
    assertEquals("chunkSize", single(AndaCrawl.validate(dataSource("v", ", \"chunkSize\": 0"))).field);
    assertEquals("type", single(AndaCrawl.validate(new DataSource("v", "Web", null, "docs", null))).field);
  }

  private static ValidationError single(List<ValidationError> errors) {
    // The message lists all errors, so a failure shows which unexpected ones came back.
    assertEquals(errors.toString(), 1, errors.size());
    return errors.get(0);
  }
}
