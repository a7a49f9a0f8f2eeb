package com.ixsadex.connectors.anda;

import com.google.common.base.Optional;
import com.ixsadex.apollo.common.pipeline.Command;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.common.models.DataSourceType;

import crawler.common.Content;
import crawler.common.config.CrawlConfig;
import crawler.common.config.CrawlConfigException;
import crawler.common.config.annotations.Property;
import crawler.emit.Emitter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.org.codehaus.jackson.JsonGenerator;
import shaded.org.codehaus.jackson.Version;
import shaded.org.codehaus.jackson.map.JsonSerializer;
import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.codehaus.jackson.map.SerializerProvider;
import shaded.org.codehaus.jackson.map.module.SimpleModule;

/**
 * Sends crawled contents to an index pipeline of the API service, for a collection
 * (POST {url}/index-pipelines/{pipeline}/collections/{collection}/index, as pipeline documents), and deletes there:
 * a document with the "delete" command per ID, then a commit.
 * <p>
 * A document has the content's ID and fields; the crawler's dates become Solr date strings, and raw content that is UTF-8
 * text becomes the "body" field.
 */
public class IndexPipelineEmitter implements Emitter {

  private static final Logger LOG = LoggerFactory.getLogger(IndexPipelineEmitter.class);

  @Property(title = "API service URL", type = Property.Type.STRING, desc = "e.g. http://127.0.0.1:8765/api/v1")
  public static final String URL_PROP = "url";

  @Property(title = "Index pipeline", type = Property.Type.STRING)
  public static final String PIPELINE_PROP = "pipeline";

  @Property(title = "Collection", type = Property.Type.STRING)
  public static final String COLLECTION_PROP = "collection";

  static final String PIPELINE_DOCUMENT_TYPE = "application/vnd.ixsadex-document";
  static final String JSON_TYPE = "application/json";

  /**
   * Only Long values under these two names are turned into date strings; a Long in any other field
   * is sent as a number.
   */
  private static final Set<String> DATE_FIELDS = new HashSet<String>(Arrays.asList("fetchedDate", "lastModified"));

  /** The service's JSON form (optional values as their value). */
  static final ObjectMapper MAPPER = new ObjectMapper();

  static {
    SimpleModule module = new SimpleModule("crawler", Version.unknownVersion());
    // Writes an Optional as its contained value, or as JSON null when absent: Optional.of("x")
    // becomes "x" rather than an object wrapping it.
    module.addSerializer(Optional.class, new JsonSerializer<Optional>() {
      @Override
      public void serialize(Optional value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        provider.defaultSerializeValue(value.orNull(), jgen);
      }
    });
    MAPPER.registerModule(module);
  }

  /**
   * Built once by init and used by every send.
   */
  private String indexURL;

  @Override
  public void init(CrawlConfig.View config) {
    indexURL = config.getString(URL_PROP) + "/index-pipelines/" + encode(config.getString(PIPELINE_PROP))
        + "/collections/" + encode(config.getString(COLLECTION_PROP)) + "/index?echo=false";
  }

  @Override
  public void validateConfig(CrawlConfig.View config) throws CrawlConfigException {
    // Null and empty both count as missing; the first missing property throws, so only one is
    // reported at a time.
    for (String p : new String[] {URL_PROP, PIPELINE_PROP, COLLECTION_PROP}) {
      if (config.getString(p) == null || config.getString(p).isEmpty()) {
        throw new CrawlConfigException(p, "Required");
      }
    }
    try {
      // Checks URL syntax only; no connection is made here.
      new URL(config.getString(URL_PROP));
    } catch (MalformedURLException e) {
      throw new CrawlConfigException(URL_PROP, "Not a URL: '" + config.getString(URL_PROP) + "'", e);
    }
  }

  @Override
  public void emit(List<Content> contents) throws Exception {
    List<PipelineDocument> docs = new ArrayList<PipelineDocument>(contents.size());
    for (Content c : contents) {
      docs.add(toDocument(c));
    }
    send(docs);
  }

  @Override
  public void delete(List<String> ids) throws Exception {
    // One slot more than the IDs for the trailing commit; an empty ID list still sends a lone
    // commit.
    List<PipelineDocument> docs = new ArrayList<PipelineDocument>(ids.size() + 1);
    for (String id : ids) {
      PipelineDocument doc = new PipelineDocument(id);
      doc.addCommand(new Command("delete"));
      docs.add(doc);
    }
    docs.add(PipelineDocument.newCommit());
    send(docs);
  }

  @Override
  public void shutdown() {
  }

  static PipelineDocument toDocument(Content c) {
    PipelineDocument doc = new PipelineDocument(c.getID());
    for (Map.Entry<String, List<Object>> f : c.getFields().entrySet()) {
      // Each value of a multi-valued field becomes its own addField call under the same name.
      for (Object v : f.getValue()) {
        if (DATE_FIELDS.contains(f.getKey()) && v instanceof Long) {
          v = solrDate((Long) v);
        } else if (v instanceof CharSequence) {
          v = v.toString();
        }
        doc.addField(f.getKey(), v);
      }
    }
    if (c.hasRawContent()) {
      try {
        doc.addField(DataSourceType.BODY_FIELD,
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(c.getRawContent())).toString());
      } catch (CharacterCodingException e) {
        LOG.debug("Not UTF-8 text, no body sent: {}", c.getID());
      }
    }
    return doc;
  }

  /** The form of dates Solr date fields take (UTC ISO-8601). */
  static String solrDate(long millis) {
    // A new formatter per call, since SimpleDateFormat instances are not thread-safe. Example: 0
    // gives "1970-01-01T00:00:00.000Z".
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(millis));
  }

  private void send(List<PipelineDocument> docs) throws IOException {
    ByteArrayOutputStream response = new ByteArrayOutputStream();
    int code = request("POST", indexURL, PIPELINE_DOCUMENT_TYPE, MAPPER.writeValueAsBytes(docs), response);
    // Any 2xx passes, e.g. 200 or 204; a 3xx, 4xx or 5xx throws with the response body in the
    // message.
    if (code / 100 != 2) {
      throw new IOException("Index pipeline answered " + code + " to POST " + indexURL + ": "
          + new String(response.toByteArray(), StandardCharsets.UTF_8));
    }
  }

  /**
   * @param response receives the response body, may be null
   * @return the HTTP status
   */
  static int request(String method, String url, String contentType, byte[] body, ByteArrayOutputStream response)
      throws IOException {
    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
    try {
      con.setRequestMethod(method);
      con.setRequestProperty("Accept", JSON_TYPE);
      // The body and its Content-Type are sent only when a body is given, so a GET with null body
      // writes nothing.
      if (body != null) {
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = con.getOutputStream()) {
          out.write(body);
        }
      }
      int code = con.getResponseCode();
      // Below 400 the normal stream holds the body; otherwise the error stream, which may be null.
      InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
      // With no caller buffer the body is still read fully into a throwaway one.
      ByteArrayOutputStream bytes = response == null ? new ByteArrayOutputStream() : response;
      if (in != null) {
        try {
          byte[] buf = new byte[8192];
          for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
          }
        } finally {
          in.close();
        }
      }
      return code;
    } finally {
      // Runs even when writing or reading throws.
      con.disconnect();
    }
  }

  static String encode(String s) {
    try {
      // URLEncoder does form encoding, where a space becomes "+"; in a path "+" is a literal plus,
      // so it is swapped for %20. A literal "+" in the input is already %2B and is not touched: "a
      // b+c" gives "a%20b%2Bc".
      return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    } catch (IOException e) {
      // UTF-8 is always supported, so the checked exception cannot occur here.
      throw new IllegalStateException(e);
    }
  }
}
