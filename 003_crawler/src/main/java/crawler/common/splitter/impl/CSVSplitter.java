/*
 * Parses CSV content with a configurable Commons CSV format and turns each record into an embedded
 * content. The constructor fixes the base format, the delimiter and comment overrides and the
 * charset; split() decodes the raw bytes with that charset, optionally takes the first record as a
 * header, re-serialises each record as UTF-8 raw content and stores its values as string fields.
 * Content that has no raw bytes or is not recognised as CSV gives null.
 */
package crawler.common.splitter.impl;

import crawler.common.Content;
import crawler.common.EmbeddedContent;
import crawler.common.splitter.Splitter;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Splits CSV files (by ".csv" name or "text/csv" mime type) into one embedded content per record, numbered from 1;
 * each carries the record as its raw content and its values as fields (named by the header, else column_N).
 */
public class CSVSplitter implements Splitter {

  /**
   * These are the format names the constructor recognises, case-insensitively; any other name,
   * including null, falls back to CSVFormat.DEFAULT.
   */
  public static final String[] FORMATS = new String[] { "default", "excel", "mysql", "rfc" };

  private final CSVFormat format;
  private final boolean withHeader;
  private final Charset charset;

  public CSVSplitter(final String format, final boolean withHeader, final String delimiterOverride, 
      final String commentOverride, final String charsetOverride) {
    final CSVFormat base;
    if ("excel".equalsIgnoreCase(format))
      base = CSVFormat.EXCEL;
    else if ("mysql".equalsIgnoreCase(format))
      base = CSVFormat.MYSQL;
    else if ("rfc".equalsIgnoreCase(format))
      base = CSVFormat.RFC4180;
    else
      base = CSVFormat.DEFAULT;
    final CSVFormat.Builder b = base.builder();
    // Only the first character of an override is used, so ";;" sets ';'; a null or empty override
    // keeps the base format's setting.
    if (null != delimiterOverride && !delimiterOverride.isEmpty())
      b.setDelimiter(delimiterOverride.charAt(0));
    if (null != commentOverride && !commentOverride.isEmpty())
      b.setCommentMarker(commentOverride.charAt(0));
    this.format = b.build();
    this.withHeader = withHeader;
    // Charset.forName throws for an unknown name, so a bad charset override fails at construction
    // rather than during a crawl.
    this.charset = null == charsetOverride ? StandardCharsets.UTF_8 : Charset.forName(charsetOverride);
  }

  @Override
  public EmbeddedContent[] split(final Content content) throws Exception {
    if (!content.hasRawContent() || !isCSV(content))
      return null;
    // setHeader() with no names takes the column names from the first record, and
    // setSkipHeaderRecord keeps that record out of the rows.
    final CSVFormat f = this.withHeader ? this.format.builder().setHeader().setSkipHeaderRecord(true).build() : 
      this.format;
    final List<EmbeddedContent> rows = new ArrayList<EmbeddedContent>();
    try (CSVParser parser = CSVParser.parse(new StringReader(new String(content.getRawContent(), this.charset)), f)) {
      for (final CSVRecord record : parser) {
        final List<String> values = new ArrayList<String>(record.size());
        for (final String v : record)
          values.add(v);
        // Row numbers come from how many rows were already added, so the third record gets the
        // content's ID, SEP_CHAR and 3; the raw content is formatted with the base format, which
        // has no header option.
        final EmbeddedContent row = new EmbeddedContent(content.getID() + EmbeddedContent.SEP_CHAR + (rows.size() + 1), 
            content.getLastModified(), this.format.format(values.toArray()).getBytes(StandardCharsets.UTF_8));
        // With a header the fields are named by the header columns; without one the values become
        // column_1, column_2 and so on in record order.
        if (this.withHeader)
          for (final Map.Entry<String, String> e : record.toMap().entrySet())
            row.setString(e.getKey(), e.getValue());
        else
          for (int i = 0; i < values.size(); i++)
            row.setString("column_" + (i + 1), values.get(i));
        rows.add(row);
      }
    }
    return rows.toArray(new EmbeddedContent[rows.size()]);
  }

  private static boolean isCSV(final Content content) {
    // The query string is cut before the extension check, so "Data.CSV?x=1" counts as CSV even
    // without a text/csv mime type.
    return "text/csv".equals(content.getFieldValue("mimeType")) || 
        content.getID().toLowerCase().replaceFirst("[?].*$", "").endsWith(".csv");
  }
}
