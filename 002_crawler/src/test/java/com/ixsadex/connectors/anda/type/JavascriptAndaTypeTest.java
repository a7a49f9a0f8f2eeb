package com.ixsadex.connectors.anda.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsadex.common.models.DataSource;
import com.ixsadex.connectors.anda.AndaCrawl;
import com.ixsadex.connectors.anda.AndaUtils;
import com.ixsadex.connectors.anda.IndexEndpointRecorder;

import crawler.Crawler;
import crawler.common.config.CrawlConfigException;
import crawler.control.CrawlController.Status;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The "Script" connector type: a JavaScript produces the documents of a crawl run by the crawler's
 * start.
 */
public class JavascriptAndaTypeTest {

  private static DataSource dataSource(Object script) {
    Map<String, Object> props = new HashMap<String, Object>();
    props.put("startLinks", Arrays.asList("str", "arr", "obj"));
    if (script != null) {
      props.put("f.script", script);
    }
    return new DataSource("c9", "Script", null, "docs", props);
  }

  /** Strings, arrays and objects returned by the script become documents (an array: one per element). */
  @Test
  public void scriptProducesDocuments() throws Exception {
    DataSource ds = dataSource("if (id == 'str') 'text'; else if (id == 'arr') ['a', 'b']; else ({title: 'T'});");
    assertEquals(Collections.emptyList(), AndaCrawl.validate(ds));
    IndexEndpointRecorder rec = new IndexEndpointRecorder();
    try {
      Crawler c = AndaCrawl.newCrawler(ds, rec.getURL());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      assertEquals(out.toString(), Status.FINISHED,
          AndaCrawl.run(c, new PrintStream(out, true)).getCrawlControllerStatus());
      c.getCrawlController().shutdown();
      assertEquals(Arrays.asList("arr", "arr#0", "arr#1", "obj", "str"), rec.indexedIDs(null));
      String docs = rec.posted.toString();
      assertTrue(docs, docs.contains("{\"name\":\"body\",\"value\":\"text\"}"));
      assertTrue(docs, docs.contains("{\"name\":\"body\",\"value\":\"b\"}"));
      assertTrue(docs, docs.contains("{\"name\":\"title\",\"value\":\"T\"}"));
    } finally {
      rec.close();
    }
  }

  /** A data source without a script is refused by the schema; the fetcher's own check names it too (no crash). */
  @Test
  public void missingScriptIsNamed() throws Exception {
    assertEquals("f.script", AndaCrawl.validate(dataSource(null)).get(0).field);
    try {
      AndaUtils.initConfig(dataSource(null), AndaTypes.get("Script")).validateAllConfig();
    } catch (CrawlConfigException e) {
      assertEquals(Collections.singleton("script"), e.getPropertyToMessageMap().keySet());
      return;
    }
    throw new AssertionError("not refused");
  }
}
