/*
 * Runs seven transform stages through the StagePipelineTestBase harness: setUp hands the stages to
 * start, and each test builds a stage config with json, passes documents made by doc through run,
 * and checks the documents that come out. The RPC test is answered by a local CallBuilder for the
 * test scheme, and the JDBC test first fills an in-memory H2 table. The last test expects each
 * stage type to refuse a config that leaves out a required setting or gives one a value the stage
 * does not accept.
 */
package com.ixsadex.apollo.pipeline.index.stages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsadex.apollo.call.Call;
import com.ixsadex.apollo.call.CallBuilder;
import com.ixsadex.apollo.call.CallFactory;
import com.ixsadex.apollo.common.models.CallParams;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.component.ResourceLoader;
import com.ixsadex.apollo.pipeline.index.stages.transform.FindReplaceStage;
import com.ixsadex.apollo.pipeline.index.stages.transform.HTMLTransformStage;
import com.ixsadex.apollo.pipeline.index.stages.transform.IndexingRPCStage;
import com.ixsadex.apollo.pipeline.index.stages.transform.JDBCIndexStage;
import com.ixsadex.apollo.pipeline.index.stages.transform.JavascriptStage;
import com.ixsadex.apollo.pipeline.index.stages.transform.MultivalueResolverStage;
import com.ixsadex.apollo.pipeline.index.stages.transform.SignalFormatterStage;
import com.ixsadex.apollo.sql.SQLHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransformStagesTest extends StagePipelineTestBase {

  /**
   * A fresh directory for each test, removed afterwards; it holds the term-list file of the
   * find-replace test.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Answers test://... calls with a JSON body naming the called URI, as a remote service would. */
  private final CallBuilder echoService = new CallBuilder() {
    // Each Call closes over the params it was built from, so the response depends only on the
    // requested URI.
    @Override
    public Call build(final CallParams params) {
      return new Call() {
        @Override
        public Map<String, Object> execute() {
          // A null response for URIs ending in /none; the RPC test expects the document "none"
          // still to come out, not to be dropped.
          if (params.uri.endsWith("/none")) return null;
          Map<String, Object> res = new HashMap<String, Object>();
          res.put("entity", "{\"item\":{\"name\":\"" + params.uri + "\",\"tags\":[\"a\",\"b\"]}}");
          // A URI ending in /vnd answers with a vendor media type carrying the +json suffix, to
          // check that the stage still reads such a body as JSON.
          res.put("mimeType", params.uri.endsWith("/vnd") ? "application/vnd.api+json" : "application/json");
          return res;
        }

        @Override
        public void close() {
        }
      };
    }

    @Override
    public String[] getSchemes() {
      return new String[]{"test"};
    }
  };

  @Before
  public void setUp() throws Exception {
    // JavascriptStage gets null for its first two arguments and shares the harness mapper; the
    // CallFactory knows only echoService.
    start(new FindReplaceStage(new ResourceLoader()), new MultivalueResolverStage(), new SignalFormatterStage(),
        new JavascriptStage(null, null, mapper), new JDBCIndexStage(new SQLHelper()), new HTMLTransformStage(),
        new IndexingRPCStage(mapper, new CallFactory(Collections.singleton(echoService))));
  }

  @Test
  public void findReplaceUsesPairsAndTermLists() throws Exception {
    File typos = tmp.newFile();
    // Each line of the file is one term that the list rule replaces.
    Files.write(typos.toPath(), Arrays.asList("teh", "adn"), StandardCharsets.UTF_8);
    // Backslashes become forward slashes so a Windows path can sit in the JSON string without
    // escapes.
    List<PipelineDocument> out = run(json("{'type':'find-replace',"
        + "'findReplaceRules':[{'sourceField':'t','keyValues':[{'key':'colour','value':'color'}]}],"
        + "'findListReplaceRules':[{'sourceField':'t','listLocation':'" + typos.getAbsolutePath().replace('\\', '/')
        + "','replacementValue':'_'}]}"), doc("d", "t", "teh colour adn more"));

    // The key-value pair turns colour into color, and the list rule turns teh and adn into the
    // replacement value, giving "_ color _ more".
    assertEquals("_ color _ more", out.get(0).getFirstFieldValue("t"));
  }

  @Test
  public void multipleValuesAreResolvedPerField() throws Exception {
    // Three price values, duplicate tags and an "other" field that no strategy names.
    List<PipelineDocument> out = run(json("{'type':'multivalue-resolver','fieldStrategy':["
        + "{'fieldName':'price','resolverStrategy':'pick_max'},{'fieldName':'tags','resolverStrategy':'concatenate_unique'}]}"),
        doc("d", "price", 3, "price", 9, "price", 5, "tags", "a", "tags", "b", "tags", "a", "other", "x", "other", "y"));

    // pick_max keeps only 9 of 3, 9 and 5.
    assertEquals(Arrays.<Object>asList(9), out.get(0).getFieldValues("price"));
    // concatenate_unique joins a, b, a into the single value "a b".
    assertEquals("a b", out.get(0).getFirstFieldValue("tags"));
    // A field with no strategy keeps all its values.
    assertEquals(2, out.get(0).getFieldValues("other").size());
  }

  @Test
  public void signalsAreNormalizedAndUntypedOnesDropped() throws Exception {
    // A signal with a +02:00 offset, a top-level count and a padded, mixed-case query.
    PipelineDocument click = doc("s1", "type", "click", "timestamp", "2016-05-01T10:00:00+02:00", "count", 2, "params.query", "  Red  Shoes ");

    // This signal has an epoch but no timestamp; s2 in the next call has a timestamp but no type.
    PipelineDocument epochOnly = doc("s3", "type", "view", "epoch", "1462096800000");

    List<PipelineDocument> out = run(json("{'type':'signal-formatter'}"), click, doc("s2", "timestamp", "2016-05-01T10:00:00Z"), epochOnly);

    // Of three signals only two come out: s2, which has no type, is dropped.
    assertEquals(2, out.size());
    // The second output is the epoch-only signal, given a UTC timestamp with milliseconds.
    assertEquals("2016-05-01T10:00:00.000Z", out.get(1).getFirstFieldValue("timestamp"));
    PipelineDocument s = out.get(0);
    assertEquals("click", s.getFirstFieldValue("type"));
    // 10:00 at +02:00 becomes 08:00 in UTC, written with milliseconds.
    assertEquals("2016-05-01T08:00:00.000Z", s.getFirstFieldValue("timestamp"));
    // The top-level count is moved under params.
    assertEquals(2, s.getFirstFieldValue("params.count"));
    // The query is trimmed, its inner spaces collapsed to one and lower-cased.
    assertEquals("red shoes", s.getFirstFieldValue("params.query"));
    assertEquals("event", s.getFirstFieldValue("flag_s"));
  }

  @Test
  public void javascriptChangesTheDocument() throws Exception {
    // Each \\' in the Java literal becomes \', an escaped quote inside the single-quoted script
    // value; the script ends by evaluating doc.
    List<PipelineDocument> out = run(json("{'type':'javascript-index',"
        + "'script':'doc.addField(\\'upper_s\\', doc.getFirstFieldValue(\\'t\\').toUpperCase()); doc;'}"), doc("d", "t", "abc"));

    assertEquals("ABC", out.get(0).getFirstFieldValue("upper_s"));
  }

  @Test
  public void jdbcRowsAreJoinedIntoTheDocument() throws Exception {
    // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the seeding connection closes, so
    // the stage's own connection still finds the table.
    String url = "jdbc:h2:mem:stages;DB_CLOSE_DELAY=-1";
    try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
      st.execute("CREATE TABLE users(id VARCHAR(10), name VARCHAR(20))");
      st.execute("INSERT INTO users VALUES ('u1', 'Ann'), ('u2', 'Bob')");
    }
    // The ? is bound from the document's user field, here u2, so the query returns Bob's row.
    List<PipelineDocument> out = run(json("{'type':'jdbc-lookup','driver':'org.h2.Driver','connection':'" + url + "',"
        + "'preparedStatement':'SELECT name FROM users WHERE id = ?','preparedStatementKeys':['user'],'prefix':'db'}"),
        doc("d", "user", "u2"));

    // H2 reports the unquoted column name in upper case, hence NAME in db_NAME_1.
    assertEquals("Bob", out.get(0).getFirstFieldValue("db_NAME_1"));
  }

  @Test
  public void htmlRecordsBecomeDocuments() throws Exception {
    // Two li records, each with one span of class n.
    String html = "<ul><li><span class='n'>one</span></li><li><span class='n'>two</span></li></ul>";
    List<PipelineDocument> out = run(json("{'type':'html-transform','recordSelector':'li','parentIdField':'parent_s',"
        + "'mappings':[{'selectRule':'span.n','field':'name_s'}]}"), doc("page", "body", html));

    assertEquals(2, out.size());
    // Only the two records come out, not the page; the second record's id is the page id, '#' and
    // index 1.
    assertEquals("page#1", out.get(1).getId());
    assertEquals("two", out.get(1).getFirstFieldValue("name_s"));
    // parentIdField copies the source document's id into each record.
    assertEquals("page", out.get(1).getFirstFieldValue("parent_s"));
  }

  @Test
  public void rpcResponsesAreMappedByXPath() throws Exception {
    List<PipelineDocument> out = run(json("{'type':'indexing-rpc','params':{'uri':'test://items/${id}','method':'GET'},"
        + "'mappingRules':[{'xpath':'/response/item/name','target':'name_s'},{'xpath':'/response/item/tags','target':'tags_ss'}]}"),
        doc("i7"), doc("none"), doc("vnd"));

    // All three documents come out, including "none", whose call returned null.
    assertEquals(3, out.size());
    assertEquals("test://items/i7", out.get(0).getFirstFieldValue("name_s"));
    assertEquals("none", out.get(1).getId());
    // The JSON array of tags maps to two separate values of tags_ss.
    assertEquals(Arrays.<Object>asList("a", "b"), out.get(0).getFieldValues("tags_ss"));
    // a JSON media type with a suffix is read as JSON too
    assertEquals("test://items/vnd", out.get(2).getFirstFieldValue("name_s"));
  }

  @Test
  public void badTransformConfigsAreRefused() {
    // Each config here leaves out a required setting or gives one an unaccepted value, such as the
    // strategy pick_best or the unclosed XPath /a[.
    assertTrue(refused(json("{'type':'find-replace','findListReplaceRules':[{'sourceField':'t'}]}")));
    assertTrue(refused(json("{'type':'multivalue-resolver','fieldStrategy':[{'fieldName':'p','resolverStrategy':'pick_best'}]}")));
    assertTrue(refused(json("{'type':'signal-formatter','flatten':'deep'}")));
    assertTrue(refused(json("{'type':'javascript-index'}")));
    assertTrue(refused(json("{'type':'jdbc-lookup','connection':'jdbc:h2:mem:x','preparedStatement':'SELECT 1'}")));
    assertTrue(refused(json("{'type':'indexing-rpc','mappingRules':[{'xpath':'/a[','target':'t'}]}")));
  }
}
