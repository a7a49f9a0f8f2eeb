/*
 * Parses a CSV stream into one PipelineDocument per non-blank row and writes each document to the
 * collector as soon as its row is read. The univocity parser is configured from the stage config:
 * separators, quoting, comments, null and empty values, and whitespace handling. Field names come
 * from HeaderMaker. Headers listed in the config win. Otherwise, PARSE uses the header row the
 * parser read, which is captured through ParsingContextRowProcessor. IGNORE consumes the header
 * row but still names fields field_N. DYNAMIC keeps the first row as data. Document ids are the
 * entity id, then '#', then a record number counted from 0.
 */
package com.ixsadex.apollo.pipeline.index.stages.parse;

import com.google.common.base.Optional;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.PipelineCollector;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.config.parse.CsvParsingConfig;
import com.ixsadex.apollo.pipeline.stages.Stage;
import com.univocity.parsers.common.ParsingContext;
import com.univocity.parsers.common.processor.AbstractRowProcessor;
import com.univocity.parsers.csv.CsvFormat;
import com.univocity.parsers.csv.CsvParser;
import com.univocity.parsers.csv.CsvParserSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

@Stage
public class CsvParsingStage extends AbstractParsingStage<CsvParsingConfig> implements ParsingStage<CsvParsingConfig> {

  @Override
  public Class<CsvParsingConfig> getStageConfigClass() {
    return CsvParsingConfig.class;
  }

  @Override
  public void parse(InputStream entityStream, Optional<String> entityId, Map<String, String> entityMetadata,
                    PipelineContext context, CsvParsingConfig stageConfig, PipelineCollector<PipelineDocument> collector, StageCallback<PipelineDocument> callback) throws IOException {
    CsvParserSettings settings = new CsvParserSettings();
    ParsingContextRowProcessor rowProcessor = new ParsingContextRowProcessor(); // keeps the parsing context so parsed headers can be read
    settings.setRowProcessor(rowProcessor);
    // PARSE and IGNORE both have the library consume the first row as a header. DYNAMIC leaves it
    // to be parsed as an ordinary data row.
    switch(stageConfig.getHeadersHandling()) {
      case PARSE:
      case IGNORE:
        settings.setHeaderExtractionEnabled(true);
        break;
      case DYNAMIC:
        settings.setHeaderExtractionEnabled(false);
        break;
    }

    // Config strings hold escapes as text, so "\\r\\n" here becomes a real carriage return and
    // line feed.
    String lineSeparator = StringEscapeUtils.unescapeJava(stageConfig.getLineSeparator());
    settings.getFormat().setLineSeparator(lineSeparator);
    if (lineSeparator.length() == 1) {
      //TODO: use the line separator char
    }
    // For the delimiter, quote, quote escape and comment settings, only the first character of
    // each config string is used. An empty string fails with StringIndexOutOfBoundsException.
    String unescapedDelimiter = StringEscapeUtils.unescapeJava(stageConfig.getDelimiter());
    settings.getFormat().setDelimiter(unescapedDelimiter.charAt(0));
    settings.getFormat().setQuote((stageConfig.getQuote()).charAt(0));
    settings.getFormat().setQuoteEscape(stageConfig.getQuoteEscape().charAt(0));
    settings.getFormat().setComment(stageConfig.getComment().charAt(0));
    settings.setNullValue(stageConfig.getNullValue());
    settings.setEmptyValue(stageConfig.getEmptyValue());
    settings.setSkipEmptyLines(stageConfig.isSkipEmptyLines());
    settings.setIgnoreLeadingWhitespaces(stageConfig.isIgnoreLeadingWhitespaces());
    settings.setIgnoreTrailingWhitespaces(stageConfig.isIgnoreTrailingWhitespaces());

    CsvParser parser = new CsvParser(settings);
    // InputStreamReader without a charset decodes the bytes with the platform default charset.
    parser.beginParsing(new InputStreamReader(entityStream));

    String[] row = null;
    HeaderMaker headerMaker = null;
    // With no entity id, the documents are numbered "#0", "#1" and so on.
    String parentId = entityId.isPresent() ? entityId.get() : "";
    int recordNum = 0;
    while(true) {
      row = parser.parseNext();
      // A row whose only cell is blank, such as a whitespace-only line, is skipped and does not
      // use up a record number.
      if (row != null && row.length == 1 && row[0].trim().length() == 0) continue; // skip empty rows
      if (row == null) break;

      // The header maker is built once, at the first data row. By then the parser has already read
      // the header row, so the context can return it.
      if(headerMaker == null) {
        if(stageConfig.getHeaders().size() > 0) {
          headerMaker = new HeaderMaker(stageConfig.getHeaders().toArray(new String[0]));
        } else {
          switch(stageConfig.getHeadersHandling()) {
            case PARSE:
              headerMaker = new HeaderMaker(rowProcessor.getContext().headers());
              break;
            case IGNORE:
            case DYNAMIC:
              headerMaker = new HeaderMaker();
              break;
          }
        }
      }

      if (row !=null) {
        // For example, entity "a.csv" gives "a.csv#0" for its first kept row.
        PipelineDocument doc = new PipelineDocument(parentId + '#' + recordNum);
        for(int i = 0; i < row.length; i++) {
          doc.addField(headerMaker.getHeader(i), row[i]);
        }
        collector.write(doc);
        ++recordNum;
      }
    }

    // Ends the parse and releases the parser's input.
    parser.stopParsing();
  }

  /**
   * Maps a column index to a field name. A null header array, or an index past its end, gives
   * "field_" plus the index. For example, with two headers, the third cell of a row is named
   * "field_2". The no-argument form has an empty array, so every column gets a generated name.
   */
  static class HeaderMaker {
    private final String[] headers;

    public HeaderMaker(String ... headers) {
      this.headers = headers;
    }

    public String getHeader(int idx) {
      if(headers == null || idx > headers.length - 1) {
        return "field_" + idx;
      }
      return headers[idx];
    }
  }

  /**
   * Keeps the ParsingContext the parser hands over when parsing starts, because parse() needs it
   * later to read the extracted headers.
   */
  static class ParsingContextRowProcessor extends AbstractRowProcessor {
    private ParsingContext context;

    @Override
    public void processStarted(ParsingContext context) {
      this.context = context;
    }

    public ParsingContext getContext() {
      return context;
    }
  }
}
