/*
 * Exercises the blob REST API end to end through a BlobServiceRunner that is shared by all tests.
 * Class setup sets size limits first, because the service reads them when it starts. It then waits
 * until the system_blobs schema shows the binary field. Tests talk HTTP through call, which
 * returns the status and body as strings, or through open when they need headers or streaming.
 * Every test uses the same store, so each one works on its own blob names.
 */
package com.ixsadex.apollo.resources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The blob store through the running service with this plug-in, against the SolrCloud
 * stand-in; parts of 1000 bytes read two at a time, so larger blobs span several parts and batches.
 */
public class BlobResourceTest {
  private static BlobServiceRunner service;

  @BeforeClass
  public static void start() throws Exception {
    // Set before the runner is built, so the service it starts sees them: 1000-byte parts, a
    // 100000-byte limit, 2 parts per Solr read, and cleanup every second.
    System.setProperty("com.ixsadex.apollo.blobs.buffer.size.bytes", "1000");
    System.setProperty("com.ixsadex.apollo.blobs.max.size.bytes", "100000");
    System.setProperty("com.ixsadex.apollo.blobs.solr.read.batch.size", "2");
    System.setProperty("com.ixsadex.apollo.blobs.solr.cleanup.interval.ms", "1000");
    service = new BlobServiceRunner();
    // system_blobs is created at start, with its binary field added to the schema
    assertTrue(waitFor("/solr/system_blobs/admin/luke?show=schema&wt=json", "rawdata_bin", 120));
  }

  @AfterClass
  public static void stop() throws Exception {
    if (service != null) {
      service.stop();
    }
  }

  @Test
  public void blobsRoundTrip() throws Exception {
    assertEquals("200", call("PUT", "/blobs/a.txt", "text/plain", "hello".getBytes(StandardCharsets.UTF_8))[0]);
    // 3500 bytes become four parts of 1000, 1000, 1000 and 500, read in two batches of two. Seed 7
    // makes the content repeatable.
    byte[] big = new byte[3500];
    new Random(7).nextBytes(big);
    String posted = call("POST", "/blobs", "application/octet-stream", big)[1];
    // Takes the generated id from the JSON reply's "name" value. The leading greedy .* picks the
    // last "name" if several appear.
    String postedId = posted.replaceAll(".*\"name\":\"([^\"]+)\".*", "$1");
    String boundary = "b0undary";
    // One part named "file" with file name m.csv. Its body "id,v\n1,2\n" is 5 + 4 = 9 bytes, which
    // the manifest check below expects as size 9.
    String form = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"m.csv\"\r\n"
        + "Content-Type: text/csv\r\n\r\nid,v\n1,2\n\r\n--" + boundary + "--\r\n";
    String[] m = call("POST", "/blobs", "multipart/form-data; boundary=" + boundary, form.getBytes(StandardCharsets.UTF_8));
    // The response body is the failure message, so a refused upload shows the server's reason.
    assertEquals(m[1], "200", m[0]);

    String list = call("GET", "/blobs", null, null)[1];
    assertTrue(list, list.contains("\"name\":\"a.txt\"") && list.contains("\"name\":\"m.csv\"") && list.contains(postedId));
    String manifest = call("GET", "/blobs/m.csv/manifest", null, null)[1];
    assertTrue(manifest, manifest.contains("\"contentType\":\"text/csv\"") && manifest.contains("\"size\":9"));

    HttpURLConnection c = open("GET", "/blobs/a.txt", null);
    assertEquals(200, c.getResponseCode());
    // The version is sent as a weak ETag: W/ followed by quoted digits.
    assertTrue(c.getHeaderField("ETag"), c.getHeaderField("ETag").matches("W/\"\\d+\""));
    assertEquals("text/plain", c.getContentType());
    assertEquals("hello", IOUtils.toString(c.getInputStream(), "UTF-8"));
    c = open("GET", "/blobs/" + postedId, null);
    assertArrayEquals(big, IOUtils.toByteArray(c.getInputStream()));

    assertEquals("204", call("DELETE", "/blobs/a.txt", null, null)[0]);
    assertEquals("404", call("GET", "/blobs/a.txt/manifest", null, null)[0]);
  }

  @Test
  public void uploadsOverTheLimitOrWithoutLengthAreRefused() throws Exception {
    // 100001 is one byte over the 100000 limit set in start, so the server answers 413.
    assertEquals("413", call("PUT", "/blobs/huge", "application/octet-stream", new byte[100001])[0]);
    HttpURLConnection c = open("PUT", "/blobs/unsized", "application/octet-stream");
    // Chunked streaming sends no Content-Length, so the PUT is refused with 411.
    c.setChunkedStreamingMode(100);
    try (OutputStream os = c.getOutputStream()) {
      os.write(new byte[10]);
    }
    assertEquals(411, c.getResponseCode());
  }

  // a write at the blob's version replaces it; one at a version it no longer has leaves it as it was
  @Test
  public void staleVersionDoesNotOverwrite() throws Exception {
    assertEquals("200", call("PUT", "/blobs/v.txt", "text/plain", "one".getBytes(StandardCharsets.UTF_8))[0]);
    // The first version's ETag, used below as If-Match for both writes.
    String first = open("GET", "/blobs/v.txt", null).getHeaderField("ETag");
    assertEquals(200, put("/blobs/v.txt", first, "two"));
    // The same ETag is stale after the second write, so any status of 400 or more passes.
    assertTrue(put("/blobs/v.txt", first, "three") >= 400);
    assertEquals("two", call("GET", "/blobs/v.txt", null, null)[1]);
  }

  /**
   * Returns only the status; the response body is never read.
   */
  private static int put(String path, String ifMatch, String text) throws Exception {
    HttpURLConnection c = open("PUT", path, "text/plain");
    c.setRequestProperty("If-Match", ifMatch);
    try (OutputStream os = c.getOutputStream()) {
      os.write(text.getBytes(StandardCharsets.UTF_8));
    }
    return c.getResponseCode();
  }

  // orphan parts (older than an hour, in no manifest) are removed by the scheduled clean-up
  @Test
  public void orphanPartsAreCleaned() throws Exception {
    // A part document written straight to Solr with a modification time in 2000, well past the
    // one-hour age, and named by no manifest.
    String part = "[{\"id\":\"orphan_1\",\"type_s\":\"part\",\"name_s\":\"gone\",\"modification_time_dt\":\"2000-01-01T00:00:00Z\"}]";
    assertEquals("200", call("POST", "/solr/system_blobs/update?commit=true", "application/json", part.getBytes(StandardCharsets.UTF_8))[0]);
    // Cleanup runs every second, so the part should be gone well within the 60-second wait.
    assertTrue(waitFor("/solr/system_blobs/select?q=id:orphan_1&wt=json", "\"numFound\":0", 60));
  }

  // a blob whose part has gone is an error, not a download with parts repeated in place of it
  @Test
  public void missingPartFailsTheDownload() throws Exception {
    byte[] data = new byte[3500];
    assertEquals("200", call("PUT", "/blobs/gap", "application/octet-stream", data)[0]);
    // Part ids in sequence order, so position in the reply matches position in the blob.
    String parts = call("GET", "/solr/system_blobs/select?q=name_s:gap+AND+type_s:part&sort=sequence_l+asc&fl=id&wt=json", null, null)[1];
    // the third of four parts: the second batch of two comes back short
    String third = parts.replaceAll("(?s)(.*?\"id\":\"[^\"]+\"){2}.*?\"id\":\"([^\"]+)\".*", "$2");
    String delete = "{\"delete\":{\"id\":\"" + third + "\"}}";
    assertEquals("200", call("POST", "/solr/system_blobs/update?commit=true", "application/json", delete.getBytes(StandardCharsets.UTF_8))[0]);
    // The download must fail with 500 rather than return data with part 4 or a repeated part in
    // the gap.
    assertEquals("500", call("GET", "/blobs/gap", null, null)[0]);
  }

  /**
   * Polls twice a second, seconds * 2 times, so about the given number of seconds. A non-200
   * status or a missing text keeps waiting; on timeout it returns false instead of throwing.
   */
  private static boolean waitFor(String path, String expected, int seconds) throws Exception {
    for (int i = 0; i < seconds * 2; i++) {
      String[] r = call("GET", path, null, null);
      if ("200".equals(r[0]) && r[1].contains(expected)) {
        return true;
      }
      Thread.sleep(500);
    }
    return false;
  }

  /**
   * Output is enabled only when a content type is given, so a body can be sent only together with
   * a Content-Type.
   */
  private static HttpURLConnection open(String method, String path, String contentType) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(service.base + path).openConnection();
    c.setRequestMethod(method);
    if (contentType != null) {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", contentType);
    }
    return c;
  }

  /** returns {status, body} */
  private static String[] call(String method, String path, String contentType, byte[] body) throws Exception {
    HttpURLConnection c = open(method, path, contentType);
    if (body != null) {
      try (OutputStream os = c.getOutputStream()) {
        os.write(body);
      }
    }
    int status = c.getResponseCode();
    // Statuses of 400 and above have their body on the error stream, which may be null when there
    // is none, hence the check below.
    InputStream is = status < 400 ? c.getInputStream() : c.getErrorStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (is != null) {
      IOUtils.copy(is, out);
      is.close();
    }
    // The body is always decoded as UTF-8, whatever the response's charset.
    return new String[]{String.valueOf(status), new String(out.toByteArray(), StandardCharsets.UTF_8)};
  }
}
