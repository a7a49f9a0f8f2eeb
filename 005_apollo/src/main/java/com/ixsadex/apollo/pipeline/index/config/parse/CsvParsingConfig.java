/*
 * Configures a stage that splits CSV content into one document per row. It holds the header
 * handling, fixed column names, the line separator, delimiter, quote, escape and comment
 * characters, substitutes for missing and empty cells, and the whitespace and empty-line options.
 * The constructor fills every absent setting with the default the schema shows, so only nullValue
 * and emptyValue can come back null. copyWithNewDelimiter builds a variant through the same
 * constructor, then copies over condition and label, which the constructor does not take.
 */
package com.ixsadex.apollo.pipeline.index.config.parse;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;
import shaded.org.codehaus.jackson.annotate.JsonValue;

@JsonTypeName("csv-parser")
@Schema(type = "csv-parser", title = "CSV Parser", description = "Split CSV content into one document per row")
public class CsvParsingConfig extends StageConfig {

    /**
     * Read from JSON without regard to case and written back in lower case, so "Parse", "PARSE"
     * and "parse" all read as PARSE and are all written as "parse".
     */
    public enum HeadersHandling {
        // PARSE names the columns from the first row, IGNORE drops the first row, DYNAMIC keeps it
        // as data; unnamed columns become field_<n>.
        PARSE, IGNORE, DYNAMIC;

        @JsonCreator
        public static HeadersHandling create(String value) {
            // valueOf throws IllegalArgumentException for any name other than the three constants,
            // and a null value throws NullPointerException on toUpperCase.
            return HeadersHandling.valueOf(value.toUpperCase());
        }

        @Override
        @JsonValue
        public String toString() {
            // Lower-cases the constant name; because of JsonValue, this is also the form written
            // to JSON.
            return super.toString().toLowerCase();
        }
    }

    @SchemaProperty(title = "Headers Handling", defaultValue = "parse")
    private final HeadersHandling headersHandling;

    /**
     * Empty rather than null when absent, so the stage can test for emptiness to decide whether
     * fixed names were given.
     */
    @SchemaProperty(title = "Headers", description = "Fixed column names, used instead of any header row")
    private final List<String> headers;

    // Java escapes such as "\n" or "\t" are allowed in these four and unescaped by the stage
    @SchemaProperty(title = "Line Separator", defaultValue = "\\n")
    private final String lineSeparator;

    @SchemaProperty(title = "Delimiter", defaultValue = ",")
    private final String delimiter;

    @SchemaProperty(title = "Quote Character", defaultValue = "\"")
    private final String quote;

    @SchemaProperty(title = "Quote Escape Character", defaultValue = "\"")
    private final String quoteEscape;

    @SchemaProperty(title = "Comment Character", defaultValue = "#")
    private final String comment;

    @SchemaProperty(title = "Null Value", description = "Value for a missing cell", hints = {"advanced"})
    private final String nullValue;

    @SchemaProperty(title = "Empty Value", description = "Value for an empty quoted cell", hints = {"advanced"})
    private final String emptyValue;

    @SchemaProperty(title = "Skip Empty Lines", defaultValue = "true")
    private final boolean skipEmptyLines;

    @SchemaProperty(title = "Ignore Leading Whitespace", defaultValue = "true", hints = {"advanced"})
    private final boolean ignoreLeadingWhitespaces;

    @SchemaProperty(title = "Ignore Trailing Whitespace", defaultValue = "true", hints = {"advanced"})
    private final boolean ignoreTrailingWhitespaces;

    @JsonCreator
    public CsvParsingConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("headersHandling") HeadersHandling headersHandling,
            @JsonProperty("headers") List<String> headers,
            @JsonProperty("lineSeparator") String lineSeparator,
            @JsonProperty("delimiter") String delimiter,
            @JsonProperty("quote") String quote,
            @JsonProperty("quoteEscape") String quoteEscape,
            @JsonProperty("comment") String comment,
            @JsonProperty("nullValue") String nullValue,
            @JsonProperty("emptyValue") String emptyValue,
            @JsonProperty("skipEmptyLines") Boolean skipEmptyLines,
            @JsonProperty("ignoreLeadingWhitespaces") Boolean ignoreLeadingWhitespaces,
            @JsonProperty("ignoreTrailingWhitespaces") Boolean ignoreTrailingWhitespaces) {
        super(id, skip);
        // An absent mode means PARSE, the schema default.
        this.headersHandling = headersHandling != null ? headersHandling : HeadersHandling.PARSE;
        // An absent list becomes the shared immutable empty list; a given list is copied, so later
        // changes by the caller do not reach the config.
        this.headers = headers != null ? Collections.unmodifiableList(new ArrayList<String>(headers)) : Collections.<String>emptyList();
        // The default is the two-character text backslash-n, the same escaped form a user would
        // write in JSON.
        this.lineSeparator = orDefault(lineSeparator, "\\n");
        this.delimiter = orDefault(delimiter, ",");
        this.quote = orDefault(quote, "\"");
        this.quoteEscape = orDefault(quoteEscape, "\"");
        this.comment = orDefault(comment, "#");
        // These two have no default, so null means no substitute was given.
        this.nullValue = nullValue;
        this.emptyValue = emptyValue;
        // The three flags default to true when absent, matching the schema defaults, and an
        // explicit false is kept.
        this.skipEmptyLines = skipEmptyLines != null ? skipEmptyLines : true;
        this.ignoreLeadingWhitespaces = ignoreLeadingWhitespaces != null ? ignoreLeadingWhitespaces : true;
        this.ignoreTrailingWhitespaces = ignoreTrailingWhitespaces != null ? ignoreTrailingWhitespaces : true;
    }

    // The stage reads only the first character of these, so an empty value takes the default.
    private static String orDefault(String value, String defaultValue) {
        // orDefault("", ",") and orDefault(null, ",") both give ",", while ";" is kept. A longer
        // value such as "ab" is also kept whole.
        return value != null && !value.isEmpty() ? value : defaultValue;
    }

    /**
     * Same settings and id with another delimiter, e.g. "\t" for tab-separated content.
     */
    public CsvParsingConfig copyWithNewDelimiter(String newDelimiter) {
        // The id is read through orNull, so an unset id is passed on as null. The other values
        // have already been defaulted, so the constructor keeps them unchanged, and a null or
        // empty newDelimiter gives the copy the default ",".
        CsvParsingConfig copy = new CsvParsingConfig(id.orNull(), skip, headersHandling, headers, lineSeparator, newDelimiter,
                quote, quoteEscape, comment, nullValue, emptyValue, skipEmptyLines, ignoreLeadingWhitespaces,
                ignoreTrailingWhitespaces);
        // Condition and label are not constructor arguments, so they are set after construction;
        // without these two calls the copy would lose them.
        copy.setCondition(condition);
        copy.setLabel(label);
        return copy;
    }

    @JsonProperty("headersHandling")
    public HeadersHandling getHeadersHandling() { return headersHandling; }

    @JsonProperty("headers")
    public List<String> getHeaders() { return headers; }

    @JsonProperty("lineSeparator")
    public String getLineSeparator() { return lineSeparator; }

    @JsonProperty("delimiter")
    public String getDelimiter() { return delimiter; }

    @JsonProperty("quote")
    public String getQuote() { return quote; }

    @JsonProperty("quoteEscape")
    public String getQuoteEscape() { return quoteEscape; }

    @JsonProperty("comment")
    public String getComment() { return comment; }

    @JsonProperty("nullValue")
    public String getNullValue() { return nullValue; }

    @JsonProperty("emptyValue")
    public String getEmptyValue() { return emptyValue; }

    @JsonProperty("skipEmptyLines")
    public boolean isSkipEmptyLines() { return skipEmptyLines; }

    @JsonProperty("ignoreLeadingWhitespaces")
    public boolean isIgnoreLeadingWhitespaces() { return ignoreLeadingWhitespaces; }

    @JsonProperty("ignoreTrailingWhitespaces")
    public boolean isIgnoreTrailingWhitespaces() { return ignoreTrailingWhitespaces; }
}
