/*
 * Turns one Tika parse into pipeline documents. Tika calls parse first for the input and then
 * again, re-entrantly, for each embedded document it finds. Two stacks of ids and paths tell these
 * calls apart: an empty stack marks the main input, and each nested call builds its id and path
 * from the innermost entry. Images can be skipped, and CSV or TSV input can be split into one
 * document per row. Body text, links and metadata become fields. Every document goes through
 * write, which counts it.
 */
package com.ixsadex.apollo.pipeline.index.stages.parse.tika;

import com.ixsadex.apollo.common.pipeline.Command;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.pipeline.DocumentsEvent;
import com.ixsadex.apollo.pipeline.PipelineCollector;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.PipelineDocumentUtils;
import com.ixsadex.apollo.pipeline.index.config.parse.CsvParsingConfig;
import com.ixsadex.apollo.pipeline.index.config.parse.TikaParsingConfig;
import com.ixsadex.apollo.pipeline.index.stages.parse.TikaParsingStage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.tika.detect.Detector;
import org.apache.tika.exception.TikaException;
import org.apache.tika.io.TikaInputStream;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.mime.MediaType;
import org.apache.tika.mime.MimeTypes;
import org.apache.tika.parser.AbstractParser;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.sax.BodyContentHandler;
import org.apache.tika.sax.Link;
import org.apache.tika.sax.LinkContentHandler;
import org.apache.tika.sax.TeeContentHandler;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Parses one input with Tika and writes a document for it and, unless compound documents are
 * flattened, one for each embedded document (archive entries, attachments, CSV rows). It is put
 * into the ParseContext as the Parser, so Tika hands every embedded document back to it.
 * Embedded documents get the id "&lt;container id&gt;#&lt;entry name&gt;" and are written before
 * their container; the main document gets the input's fields and commands.
 */
public class CollectingParser extends AbstractParser {
  private static final long serialVersionUID = 1L;
  private static final transient Logger LOG = LoggerFactory.getLogger(CollectingParser.class);

  private static final MediaType CSV = MediaType.text("csv");
  private static final MediaType TSV = MediaType.text("tab-separated-values");

  private final TikaParsingStage stage;
  private final AutoDetectParser parser;
  private final Detector detector;
  private final MimeTypes mimeTypes;
  private final PipelineCollector<PipelineDocument> collector;
  private final TikaParsingConfig config;
  private final StageCallback<PipelineDocument> callback;
  private final PipelineContext context;
  private final List<Command> commands;
  private final List<PipelineField> fields;
  private final String id;
  private final boolean includeImages;
  private final boolean flattenCompound;
  private final boolean addOriginalContent;
  private final boolean addFailedDocs;
  private final boolean extractHtmlLinks;
  private final boolean extractOtherLinks;
  private final CsvParserWrapper csvParser = new CsvParserWrapper();

  // ids and paths of the documents being parsed, innermost last
  private final Deque<String> ids = new ArrayDeque<String>();
  /**
   * Path of each open document within the input: "" for the main input, then "/name" per level, so
   * c.txt inside b.zip gets "/b.zip/c.txt".
   */
  private final Deque<String> paths = new ArrayDeque<String>();
  /**
   * Number of documents written so far. It also names unnamed entries, so an unnamed entry seen
   * after two writes gets the id "<container>#2".
   */
  private int count = 0;
  private boolean mainDiscarded = false;

  public CollectingParser(TikaParsingStage stage, AutoDetectParser parser, Detector detector, MimeTypes mimeTypes,
                          PipelineCollector<PipelineDocument> collector, TikaParsingConfig config,
                          StageCallback<PipelineDocument> callback, PipelineContext context, List<Command> commands,
                          List<PipelineField> fields, Metadata metadata, String id, boolean includeImages,
                          boolean flattenCompound, boolean addOriginalContent, boolean addFailedDocs,
                          boolean extractHtmlLinks, boolean extractOtherLinks) {
    this.stage = stage;
    this.parser = parser;
    this.detector = detector;
    this.mimeTypes = mimeTypes;
    this.collector = collector;
    this.config = config;
    this.callback = callback;
    this.context = context;
    this.commands = commands;
    this.fields = fields;
    this.id = id;
    this.includeImages = includeImages;
    this.flattenCompound = flattenCompound;
    this.addOriginalContent = addOriginalContent;
    this.addFailedDocs = addFailedDocs;
    this.extractHtmlLinks = extractHtmlLinks;
    this.extractOtherLinks = extractOtherLinks;
  }

  /** Number of documents written. */
  public int getCount() {
    return count;
  }

  /** True when the main input was left out on purpose (an image, or a CSV split into rows). */
  public boolean isMainDiscarded() {
    return mainDiscarded;
  }

  @Override
  public Set<MediaType> getSupportedTypes(ParseContext context) {
    return parser.getSupportedTypes(context);
  }

  @Override
  public void parse(InputStream stream, ContentHandler handler, Metadata metadata, ParseContext parseContext)
      throws IOException, SAXException, TikaException {
    // An empty stack means no document is open, so this call is for the input itself. Nested calls
    // come from Tika while the outer parse is still running.
    boolean main = ids.isEmpty();
    // CSV rows are exempt from flattening because their values travel in metadata and must still
    // become documents.
    if (!main && flattenCompound && !CsvParserWrapper.CSV_ROW.equals(metadata.get(Metadata.CONTENT_TYPE))) {
      // the entry's text goes into the container's handler
      parser.parse(stream, handler, metadata, parseContext);
      return;
    }

    String name = metadata.get(Metadata.RESOURCE_NAME_KEY);
    // Example: input id "mail-1" with an entry "a.pdf" gives "mail-1#a.pdf", and an entry "p.png"
    // inside that gives "mail-1#a.pdf#p.png". An entry with no name, or an empty one, falls back
    // to the current count.
    String docId = main ? id : ids.peekLast() + "#" + (name != null && !name.isEmpty() ? name : Integer.toString(count));
    String path = main ? "" : paths.peekLast() + "/" + (name != null ? name : "");
    if (!main) {
      // Recorded in the entry's metadata. For entries that are not rows, the metadata loop below
      // turns it into a field.
      metadata.set(TikaConstants.EMBEDDED_RESOURCE_PATH, path);
    }

    if (CsvParserWrapper.CSV_ROW.equals(metadata.get(Metadata.CONTENT_TYPE))) {
      // a row handed back by CsvParserWrapper: the values are in the metadata, there is no content
      writeRow(docId, metadata);
      return;
    }

    TikaInputStream input = TikaInputStream.get(stream);
    MediaType type = detector.detect(input, metadata);
    // A type already present in the metadata is kept; the detected type only fills a gap. The
    // checks below still use the detected type.
    if (metadata.get(Metadata.CONTENT_TYPE) == null) {
      metadata.set(Metadata.CONTENT_TYPE, type.toString());
    }

    // Checked before the stacks are pushed, so a skipped image leaves them unchanged and nothing
    // is written for it.
    if (!includeImages && "image".equals(type.getType())) {
      callback.report(new PipelineDocument(docId), "skipped.image", stage, context, config);
      if (main) {
        mainDiscarded = true;
      }
      return;
    }

    // Pushed here and popped in the finally block, so the stacks stay balanced even when parsing
    // throws, and the next call sees the right parent.
    ids.addLast(docId);
    paths.addLast(path);
    try {
      // Splitting needs a CsvParsingConfig in the ParseContext. Without one, CSV and TSV input is
      // parsed below as a single document.
      if ((CSV.equals(type.getBaseType()) || TSV.equals(type.getBaseType()))
          && parseContext.get(CsvParsingConfig.class) != null) {
        // one document per row instead of one for the file
        csvParser.parse(input, handler, metadata, parseContext);
        if (main) {
          mainDiscarded = true;
          // The rows are written during csvParser.parse, so the input's commands follow them in a
          // document of their own that carries the input id.
          if (commands != null && !commands.isEmpty()) {
            PipelineDocument cmds = new PipelineDocument(docId);
            cmds.addCommands(commands);
            write(cmds);
          }
        }
        return;
      }

      BodyContentHandler body = new BodyContentHandler(-1);
      boolean html = "html".equals(type.getSubtype()) || "xhtml+xml".equals(type.getSubtype());
      LinkContentHandler links = null;
      ContentHandler target = body;
      // HTML and XHTML follow extractHtmlLinks, and every other type follows extractOtherLinks.
      // The tee feeds both handlers from a single parse.
      if ((html && extractHtmlLinks) || (!html && extractOtherLinks)) {
        links = new LinkContentHandler();
        target = new TeeContentHandler(body, links);
      }

      PipelineDocument doc = new PipelineDocument(docId);
      try {
        // Embedded documents are parsed and written inside this call, which is why they reach the
        // collector before this document.
        parser.parse(input, target, metadata, parseContext);
      } catch (Exception e) {
        // Without addFailedDocs the error ends the whole parse. With it, the document is still
        // written with the error message plus whatever text and metadata were gathered.
        if (!addFailedDocs) {
          throw e;
        }
        LOG.warn("Could not parse " + docId + ": " + e);
        callback.report(doc, "parse.failed", stage, context, config);
        doc.addField(TikaConstants.PARSING_ERROR_FIELD, String.valueOf(e.getMessage()));
      }

      String text = body.toString().trim();
      if (!text.isEmpty()) {
        doc.addField(TikaConstants.BODY_FIELD, text);
      }
      if (links != null) {
        // Drops empty URIs and repeats while keeping first-seen order: links a, b, a give the
        // fields a and b and two link documents.
        Set<String> uris = new LinkedHashSet<String>();
        for (Link link : links.getLinks()) {
          if (link.getUri() != null && !link.getUri().isEmpty()) {
            uris.add(link.getUri());
          }
        }
        List<PipelineDocument> linked = new ArrayList<PipelineDocument>();
        for (String uri : uris) {
          doc.addField(TikaConstants.LINKS_FIELD, uri);
          PipelineDocument link = new PipelineDocument(uri);
          // a document without fields is not indexed
          link.addField(PipelineDocumentUtils.ID_FIELD, uri);
          linked.add(link);
        }
        if (!linked.isEmpty()) {
          // a document per link, for the pipeline that takes the request's events (type "links")
          context.raiseEvent(new DocumentsEvent(TikaConstants.LINKS_FIELD, context, linked));
        }
      }
      for (String m : metadata.names()) {
        for (String v : metadata.getValues(m)) {
          doc.addField(m, v);
        }
      }
      // Only the main document gets the input's fields and commands; embedded documents get only
      // what was parsed from them.
      if (main) {
        addInput(doc);
      }
      write(doc);
    } finally {
      ids.removeLast();
      paths.removeLast();
    }
  }

  /** The main document keeps the input's fields (the raw content only if asked) and commands. */
  private void addInput(PipelineDocument doc) {
    if (fields != null) {
      for (PipelineField f : fields) {
        // The raw content field is left out unless addOriginalContent is set. Every other field is
        // added as a new PipelineField built from the original.
        if (!addOriginalContent && config.contentField.equals(f.getName())) {
          continue;
        }
        doc.addField(new PipelineField(f));
      }
    }
    if (commands != null) {
      doc.addCommands(commands);
    }
  }

  private void writeRow(String docId, Metadata metadata) {
    String[] headers = metadata.getValues(CsvParserWrapper.CSV_HEADERS);
    String[] row = metadata.getValues(CsvParserWrapper.CSV_ROW);
    PipelineDocument doc = new PipelineDocument(docId);
    // Pairs headers and values by position, up to the shorter array: headers a, b, c with values
    // 1, 2 give the fields a=1 and b=2.
    for (int i = 0; i < row.length && i < headers.length; i++) {
      doc.addField(headers[i], row[i]);
    }
    write(doc);
  }

  /**
   * Every write counts toward getCount, including a document that carries only commands.
   */
  private void write(PipelineDocument doc) {
    collector.write(doc);
    count++;
  }
}
