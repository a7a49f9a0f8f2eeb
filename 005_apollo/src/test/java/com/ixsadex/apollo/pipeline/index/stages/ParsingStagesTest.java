/*
 * Tests the Tika, CSV and JSON parsing stages, which turn raw content bytes into one or more
 * documents. Each test builds a document holding only content, runs it through a JSON-configured
 * parser, and checks the documents produced, their ids and their fields. The JSON test also drives
 * the streaming parser directly. It checks that closing the stage ends the reader thread, detected
 * by scanning all thread stacks.
 */
package com.ixsadex.apollo.pipeline.index.stages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.index.stages.parse.CsvParsingStage;
import com.ixsadex.apollo.pipeline.index.stages.parse.JsonParsingStage;
import com.ixsadex.apollo.pipeline.index.stages.parse.TikaParsingStage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;

public class ParsingStagesTest extends StagePipelineTestBase {

  @Before
  public void setUp() throws Exception {
    start(new TikaParsingStage(), new CsvParsingStage(), new JsonParsingStage());
  }

  /**
   * A document with only an id and raw bytes, as a parser receives it.
   */
  private static PipelineDocument raw(String id, byte[] content) {
    PipelineDocument doc = new PipelineDocument(id);
    doc.setContent(content);
    return doc;
  }

  @Test
  public void tikaParsesHtmlIntoTextMetadataAndLinks() throws Exception {
    String html = "<html><head><title>Hello</title></head><body><p>Some text</p>"
        + "<a href='http://example.com/a'>a</a></body></html>";
    PipelineDocument in = raw("page.html", html.getBytes(StandardCharsets.UTF_8));
    // Added before parsing to check that fields already present survive it.
    in.addField("source_s", "web");

    List<PipelineDocument> out = run(json("{'type':'tika-parser','extractHtmlLinks':true}"), in);

    assertEquals(1, out.size());
    PipelineDocument doc = out.get(0);
    assertEquals("page.html", doc.getId());
    assertTrue(String.valueOf(doc.getFirstFieldValue("body")).contains("Some text"));
    assertEquals("Hello", doc.getFirstFieldValue("title"));
    assertEquals(Arrays.<Object>asList("http://example.com/a"), doc.getFieldValues("links"));
    assertEquals("web", doc.getFirstFieldValue("source_s"));
    // Once parsed, the raw bytes no longer travel with the document.
    assertFalse(doc.hasField(PipelineDocument.RAW_CONTENT_FIELD));
  }

  @Test
  public void tikaEmitsArchiveEntriesBeforeTheArchive() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ZipOutputStream zip = new ZipOutputStream(bytes);
    zip.putNextEntry(new ZipEntry("a.txt"));
    zip.write("first entry".getBytes(StandardCharsets.UTF_8));
    zip.putNextEntry(new ZipEntry("b.txt"));
    zip.write("second entry".getBytes(StandardCharsets.UTF_8));
    // Closing the stream writes the central directory; without it the bytes would not be a
    // complete zip.
    zip.close();

    List<PipelineDocument> out = run(json("{'type':'tika-parser'}"), raw("z.zip", bytes.toByteArray()));

    // Each entry becomes a document with id "archive#entry", and the archive itself comes last.
    assertEquals(3, out.size());
    assertEquals("z.zip#a.txt", out.get(0).getId());
    assertEquals("first entry", out.get(0).getFirstFieldValue("body"));
    assertEquals("z.zip#b.txt", out.get(1).getId());
    assertEquals("z.zip", out.get(2).getId());
  }

  @Test
  public void csvRowsBecomeDocuments() throws Exception {
    // The header row names the fields, and the empty line between the rows produces no document.
    byte[] csv = "name,age\nann,3\n\nbob,4\n".getBytes(StandardCharsets.UTF_8);

    List<PipelineDocument> out = run(json("{'type':'csv-parser'}"), raw("f.csv", csv));

    assertEquals(2, out.size());
    // Row documents are numbered from 0 after the source id.
    assertEquals("f.csv#0", out.get(0).getId());
    assertEquals("ann", out.get(0).getFirstFieldValue("name"));
    assertEquals("3", out.get(0).getFirstFieldValue("age"));
    assertEquals("bob", out.get(1).getFirstFieldValue("name"));

    // the Tika parser splits it the same way when it flattens compound documents
    out = run(json("{'type':'tika-parser','csvParsing':true,'flattenCompound':true}"), raw("f.csv", csv));
    assertEquals(2, out.size());
    assertEquals("bob", out.get(1).getFirstFieldValue("name"));
  }

  @Test
  public void jsonIsSplitAtThePathAndMapped() throws Exception {
    // Single quotes are turned into double quotes to make the body valid JSON.
    byte[] body = "{'docs':[{'id':'1','a':{'b':'x'}},{'id':'2','a':{'b':'y'}}]}".replace('\'', '"').getBytes(StandardCharsets.UTF_8);

    // Mapping paths start at the root and include the split path, e.g. /docs/a/b reads b inside
    // each element of docs.
    List<PipelineDocument> out = run(json("{'type':'json-parser','splitPath':'/docs',"
        + "'mappingRules':[{'path':'/docs/id','target':'id_s'},{'path':'/docs/a/b','target':'b_s'}]}"), raw("j", body));

    assertEquals(2, out.size());
    assertEquals("1", out.get(0).getFirstFieldValue("id_s"));
    assertEquals("y", out.get(1).getFirstFieldValue("b_s"));

    // streamed to a consumer that stops early: the reader, blocked on the full queue, ends when the stage closes
    StringBuilder many = new StringBuilder("{\"docs\":[{\"id\":\"0\"}");
    // Record 0 is written before the loop, so each later record is preceded by its comma; ids run
    // 0 to 1999.
    for (int i = 1; i < 2000; i++) {
      many.append(",{\"id\":\"").append(i).append("\"}");
    }
    JsonParsingStage stage = new JsonParsingStage();
    // Here the mapping rule is given as a "target:path" string.
    Iterator<PipelineDocument> streamed = stage.parseStreaming("/docs", Arrays.asList("id_s:/docs/id"),
        new ByteArrayInputStream(many.append("]}").toString().getBytes(StandardCharsets.UTF_8)));
    assertEquals("0", streamed.next().getFirstFieldValue("id_s"));
    stage.close();
    // Waits at most 40 × 50 ms = 2 s for the reader to stop before failing.
    for (int i = 0; i < 40 && jsonReaderRuns(); i++) {
      Thread.sleep(50);
    }
    assertFalse(jsonReaderRuns());
  }

  /**
   * True while any thread has a frame of a nested or anonymous class of JsonParsingStage, whose
   * names contain "$".
   */
  private static boolean jsonReaderRuns() {
    for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
      for (StackTraceElement frame : stack) {
        if (frame.getClassName().startsWith(JsonParsingStage.class.getName() + "$")) {
          return true;
        }
      }
    }
    return false;
  }

  @Test
  public void badParserConfigsAreRefused() {
    // An unknown header mode, a mapping rule with no path, and a non-boolean csvParsing are each
    // refused.
    assertTrue(refused(json("{'type':'csv-parser','headersHandling':'sideways'}")));
    assertTrue(refused(json("{'type':'json-parser','mappingRules':[{'target':'x'}]}")));
    assertTrue(refused(json("{'type':'tika-parser','csvParsing':'often'}")));
  }
}
