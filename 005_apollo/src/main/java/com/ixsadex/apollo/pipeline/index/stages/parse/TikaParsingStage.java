/*
 * Turns an incoming document's content field into parsed documents, using Tika type detection and
 * parsing through CollectingParser. process() handles null and field-less input first. It then
 * turns the content field into bytes (byte[] as is, anything else as UTF-8 text) and builds
 * metadata with the length and a resource name. The input commands and flattened fields are put on
 * the context under INPUT_COMMANDS and INPUT_FIELDS before parse() is called, and removed after it
 * returns. parse() builds the Tika Metadata and ParseContext, resolves the link-extraction flags,
 * and runs the collecting parser. Any exception or Error is turned into an IOException, and a
 * parse that yields no document while the main one was not discarded also fails.
 */
package com.ixsadex.apollo.pipeline.index.stages.parse;

import com.google.common.base.Optional;
import com.ixsadex.apollo.common.jackson.ObjectMapperFactory;
import com.ixsadex.apollo.common.pipeline.Command;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.pipeline.PipelineCollector;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.config.parse.CsvParsingConfig;
import com.ixsadex.apollo.pipeline.index.config.parse.TikaParsingConfig;
import com.ixsadex.apollo.pipeline.index.stages.parse.tika.ApolloErrorParser;
import com.ixsadex.apollo.pipeline.index.stages.parse.tika.CollectingParser;
import com.ixsadex.apollo.pipeline.schema.validation.SchemaValidator;
import com.ixsadex.apollo.pipeline.stages.Stage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.tika.detect.DefaultDetector;
import org.apache.tika.detect.Detector;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.mime.MimeTypes;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.DefaultHandler;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Stage
public class TikaParsingStage extends AbstractParsingStage<TikaParsingConfig> implements ParsingStage<TikaParsingConfig> {
  private final static transient Logger LOG = LoggerFactory.getLogger(CollectingParser.class);

  /**
   * Context property through which process() passes the input document's commands to parse(). It
   * is read back there with an unchecked cast.
   */
  public static final String INPUT_COMMANDS = "__input_commands__";

  public static final String INPUT_FIELDS = "__input_fields__";

  /**
   * DefaultHandler ignores every SAX event. Results reach the collector through CollectingParser,
   * not through this handler.
   */
  protected ContentHandler dummy;
  protected Detector detector;
  protected AutoDetectParser defaultParser;
  protected MimeTypes mimeTypes;
  private Optional<CsvParsingConfig> defaultCsvConfig;

  public TikaParsingStage() {
    this.dummy = new DefaultHandler();
    this.detector = new DefaultDetector();
    this.defaultParser = new AutoDetectParser(detector);
    // Tika uses the fallback parser when no parser is registered for the detected type.
    this.defaultParser.setFallback(ApolloErrorParser.INSTANCE);
    this.mimeTypes = MimeTypes.getDefaultMimeTypes();

    // The default CSV config is built once, here. If that fails, it stays absent, and CSV-enabled
    // parses then put null into the ParseContext.
    SchemaValidator validator = new SchemaValidator(ObjectMapperFactory.create());
    try {
      this.defaultCsvConfig = Optional.of(validator.newDefaultStageConfig(CsvParsingConfig.class));
    } catch (Exception e) {
      LOG.warn("Skipping CSV parsing, could not generate default config");
      this.defaultCsvConfig = Optional.absent();
    }
  }

  @Override
  public Class<TikaParsingConfig> getStageConfigClass() {
    return TikaParsingConfig.class;
  }

  @Override
  public void parse(InputStream entityStream, Optional<String> entityId, Map<String, String> entityMetadata, PipelineContext context, TikaParsingConfig stageConfig, PipelineCollector<PipelineDocument> collector, StageCallback<PipelineDocument> callback) throws IOException {
    Metadata metadata = new Metadata();
    for (Map.Entry<String, String> entry : entityMetadata.entrySet()) {
      metadata.add(entry.getKey(), entry.getValue());
    }
    ParseContext parseContext = new ParseContext();
    parseContext.set(TikaParsingConfig.class, stageConfig);
    // A CSV config is placed in the ParseContext only when CSV parsing is on. The stage's own
    // csvConfig wins over the default.
    if (stageConfig.csvParsing) {
      if (stageConfig.csvConfig != null) {
        parseContext.set(CsvParsingConfig.class, stageConfig.csvConfig);
      } else {
        parseContext.set(CsvParsingConfig.class, defaultCsvConfig.orNull());
      }
    }

    boolean extractHtmlLinks;
    boolean extractOtherLinks;
    extractHtmlLinks = stageConfig.extractHtmlLinks;
    extractOtherLinks = stageConfig.extractOtherLinks;

    // A context property overrides the config value. Boolean.parseBoolean treats anything but
    // "true", in any case, as false.
    if (context.hasProperty("extractHtmlLinks")) {
      extractHtmlLinks = Boolean.parseBoolean(String.valueOf(context.getProperty("extractHtmlLinks")));
    }
    if (context.hasProperty("extractOtherLinks")) {
      extractOtherLinks = Boolean.parseBoolean(String.valueOf(context.getProperty("extractOtherLinks")));
    }

    // These are null when parse() is called directly rather than through process().
    List<Command> commands = (List<Command>) context.getProperty(INPUT_COMMANDS);
    List<PipelineField> fields = (List<PipelineField>) context.getProperty(INPUT_FIELDS);
    // The random UUID is created on every call, but it is used only when no entity id is present.
    CollectingParser parser = new CollectingParser(this, defaultParser, detector, mimeTypes, collector, stageConfig, callback, context, commands, fields, metadata, entityId.or(UUID.randomUUID().toString()), stageConfig.includeImages, stageConfig.flattenCompound, stageConfig.addOriginalContent, stageConfig.addFailedDocs, extractHtmlLinks, extractOtherLinks);
    // Tika's embedded-document handling looks up the Parser in the ParseContext, so embedded files
    // are also routed through the collecting parser.
    parseContext.set(Parser.class, parser);
    IOException err = null;
    try {
      parser.parse(entityStream, dummy, metadata, parseContext);
    } catch (Exception e) {
      err = new IOException(e); // Tika only throws TikaException and IOException
    } catch (Error er) { //need to catch errors so we don't blow up and lose the call
      err = new IOException(er);
    }
    if (err != null) {
      LOG.debug("Error tika:", err);
      throw err;
    } else if (parser.getCount() == 0 && !parser.isMainDiscarded()) {
      String msg = "failed: (invalid/unrecognized format?)";
      throw new IOException(msg);
    }
  }


  @Override
  public void process(PipelineDocument inputDoc, PipelineContext ctx, TikaParsingConfig config, PipelineCollector<PipelineDocument> collector, StageCallback<PipelineDocument> callback) throws Exception {
    // A null document is only reported, and nothing is written.
    if (inputDoc == null) {
      callback.report(inputDoc, "discarded.null", this, ctx, config);
      return;
    }
    List<Command> commands = inputDoc.getCommands();
    if (commands != null) {
      for (Command c : commands) {
        callback.report(inputDoc, "command." + c.getName(), this, ctx, config);
      }
    }
    // Documents without fields pass through unchanged. "skipped.empty" is reported only when there
    // are no commands either, so command-only documents flow on without it.
    if (inputDoc.getFields().isEmpty()) {
      if (commands == null || commands.isEmpty()) {
        callback.report(inputDoc, "skipped.empty", this, ctx, config);
      }
      collector.write(inputDoc);
      return;
    }
    Map<String, String> metadata = new HashMap<>();
    PipelineDocument content = new PipelineDocument(inputDoc);
    boolean collectOriginalDocument = false;
    byte[] data;
    PipelineField f = content.getFirstField(config.contentField);
    // If the content field is missing or null, the bytes are empty, which is flagged as
    // no_raw_data below.
    if (f != null && f.getValue() != null) {
      Object d = f.getValue();
      if (d instanceof byte[]) {
        data = (byte[])d;
      } else {
        data = String.valueOf(d).getBytes("UTF-8");
      }
    } else {
      data = new byte[0];
    }
    // Document metadata is copied first, so Content-Length and resourceName overwrite any entries
    // with the same keys.
    metadata.putAll(content.getMetadata());
    // Extract metadata
    long len = data.length;
    if (len == 0) {
      metadata.put("no_raw_data", "true");
    }
    metadata.put("Content-Length", Long.toString(len));
    // resourceName is the Tika metadata key used for name-based type detection.
    metadata.put("resourceName", content.getId());
    InputStream input = new ByteArrayInputStream(data);
    ctx.setProperty(INPUT_COMMANDS, commands);
    ctx.setProperty(INPUT_FIELDS, content.getFlattenedFields());
    // The id is optional, so an id-less document gets a random UUID inside parse().
    parse(input, Optional.fromNullable(content.getId()), metadata, ctx, config, collector, callback);
    ctx.removeProperty(INPUT_COMMANDS);
    ctx.removeProperty(INPUT_FIELDS);
  }
}
