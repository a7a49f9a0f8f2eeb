/*
 * Lets Tika treat CSV and TSV input as a set of embedded documents, one per row. If the
 * ParseContext holds no CsvParsingConfig, the stream goes to a plain-text parser, which is kept in
 * the context and reused. Otherwise the CSV parsing stage runs with an anonymous collector. The
 * collector gets each row as a PipelineDocument and turns its fields into two parallel arrays,
 * sorted headers and their values, which it passes to parseEntry. parseEntry copies the parent
 * metadata, attaches the row and headers, and hands the result to the context's embedded-document
 * extractor.
 */
package com.ixsadex.apollo.pipeline.index.stages.parse.tika;

import com.google.common.base.Optional;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.PipelineCollector;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.index.IndexCamelPipeline;
import com.ixsadex.apollo.pipeline.index.config.parse.CsvParsingConfig;
import com.ixsadex.apollo.pipeline.index.stages.parse.CsvParsingStage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.tika.exception.TikaException;
import org.apache.tika.extractor.EmbeddedDocumentExtractor;
import org.apache.tika.extractor.ParsingEmbeddedDocumentExtractor;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.metadata.Property;
import org.apache.tika.mime.MediaType;
import org.apache.tika.parser.AbstractParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.txt.TXTParser;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * There's a somewhat convoluted model here. The {@link CsvParserWrapper} is called by Tika as a parser, but it delegates
 * to the {@link CsvParsingStage} for parsing, then uses the {@link PipelineCollector} and calls {@link #parseEntry(int, EmbeddedDocumentExtractor, ContentHandler, Metadata, String[], String[])}
 */
public class CsvParserWrapper extends AbstractParser {
    private static final long serialVersionUID = -6265588276328260171L;
    private static final transient Logger LOG  = LoggerFactory.getLogger(CsvParserWrapper.class);

    /**
     * The two media types Tika routes to this parser; the tab-separated type also switches the
     * delimiter in parse.
     */
    private static final Set<MediaType> SUPPORTED_TYPES =
            new HashSet(Arrays.asList(new MediaType[]{MediaType.text("csv"), MediaType.text("tab-separated-values")}));
    public static final String CSV_ROW = "csv.row";
    public static final String CSV_HEADERS = "csv.headers";
    /**
     * One stage instance per wrapper, reused by every parse call on it.
     */
    private final CsvParsingStage stage = new CsvParsingStage();
    public Set<MediaType> getSupportedTypes(ParseContext parsecontext) {
        return SUPPORTED_TYPES;
    }

    public void parse(InputStream stream, ContentHandler handler, Metadata metadata, final ParseContext context)
            throws IOException, SAXException, TikaException{
        CsvParsingConfig csvParsingConfig = context.get(CsvParsingConfig.class);

        if(csvParsingConfig == null){//if null skip custom parsing
            LOG.debug("Skipping csv splitting");
            // The text parser is stored in the context, so later unconfigured parses with the same
            // context reuse it.
            TXTParser txtParser = context.get(TXTParser.class);
            if(txtParser == null) {
                txtParser = new TXTParser();
                context.set(TXTParser.class, txtParser);
            }

            txtParser.parse(stream, handler, metadata, context);
        } else {
            // Compares the whole Content-Type string, so only a value equal to exactly
            // "text/tab-separated-values" switches the delimiter to a tab.
            if (MediaType.text("tab-separated-values").toString().equals(metadata.get("Content-Type"))) {
                csvParsingConfig = csvParsingConfig.copyWithNewDelimiter("\t");
            }
            // Falls back to a ParsingEmbeddedDocumentExtractor built from this context when none
            // is registered.
            final EmbeddedDocumentExtractor extractor = context.get(EmbeddedDocumentExtractor.class,
                    new ParsingEmbeddedDocumentExtractor(context));

            PipelineCollector<PipelineDocument> collector = new PipelineCollector<PipelineDocument>() {
                // Row index for this parse call, starting at 0; it becomes the "#n" suffix and the
                // resource name of each entry.
                int docCounter = 0;

                @Override
                public void write(PipelineDocument document) {
                    List<String> fieldNames = new ArrayList<>(document.getFieldNames());
                    // Sorting sets the header order alphabetically, not by column position: fields
                    // "name" and "age" give headers [age, name] with values in the same order.
                    Collections.sort(fieldNames);
                    String[] headers = new String[fieldNames.size()];
                    String[] row = new String[fieldNames.size()];

                    for (int i = 0; i < fieldNames.size(); i++) {
                        headers[i] = fieldNames.get(i);
                        // Only the first value of each field is kept.
                        row[i] = document.getFirstFieldValue(fieldNames.get(i)).toString();
                    }
                    try {
                        parseEntry(docCounter, extractor, handler, metadata, row, headers);
                    } catch (Exception e) {
                        LOG.warn("Error parsing CSV row " + docCounter + ", skipping: " + Arrays.toString(row), e);
                    }
                    // Advances after failed rows too, so a skipped row still uses up its index.
                    docCounter++;
                }
            };

            // No document id, an empty parameter map and a fresh PipelineContext; rows come back
            // only through the collector.
            stage.parse(stream,
                    Optional.<String>absent(),
                    Collections.<String,String>emptyMap(),
                    new PipelineContext(),
                    csvParsingConfig,
                    collector,
                    IndexCamelPipeline.DEFAULT_CALLBACK);

        }
    }

    public void parseEntry(int i, EmbeddedDocumentExtractor extractor, ContentHandler handler,
                           Metadata metadata, String[] row, String[] headers)
            throws SAXException, IOException, TikaException {
        
        // The entry name comes from the resource name, or else the embedded resource path; with
        // neither, or an empty value, the row is dropped without a message.
        String name = metadata.get("resourceName");
        if (name == null)
            name = metadata.get(TikaConstants.EMBEDDED_RESOURCE_PATH);

        if ((name == null) || (name.length() <= 0))
            return;

        // For example, row 3 of "data.csv" becomes "data.csv#3".
        String entryName = name + "#" + i;

        // Each row inherits every value of the parent's metadata, including multi-valued keys.
        Metadata entrydata = new Metadata();
        for (String m : metadata.names()) {
            String[] vals = metadata.getValues(m);
            for (String v : vals)
                entrydata.add(m, v);
        }

        Property prop = Property.externalTextBag(CSV_ROW);
        entrydata.add(prop, "row");
        entrydata.set(prop, row);

        Property headersProp = Property.externalTextBag(CSV_HEADERS);
        entrydata.add(headersProp, "headers");
        entrydata.set(headersProp, headers);

        // The row entry's resource name is just its index, e.g. "3", and its content type is the
        // csv.row key.
        entrydata.set(Metadata.RESOURCE_NAME_KEY, "" + i);
        entrydata.set(Metadata.CONTENT_TYPE, CSV_ROW);
        entrydata.set("embeddedRelationshipId", name);

        // No stream is passed; the row content travels only in the metadata built above.
        extractor.parseEmbedded(null, handler, entrydata, true);
    }
}
