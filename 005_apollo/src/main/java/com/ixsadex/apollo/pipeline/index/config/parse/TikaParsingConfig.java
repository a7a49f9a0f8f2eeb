/*
 * Holds the settings of the "tika-parser" stage, which turns the raw content of documents into
 * parsed documents. Jackson calls the annotated constructor with boxed values so that absent JSON
 * keys arrive as null, and the constructor turns every missing flag into false and a missing
 * content field into PipelineDocument.RAW_CONTENT_FIELD. The results sit in public final fields
 * that the stage reads directly and that Jackson also writes back out under the same property
 * names. Only the CSV settings object is stored without a default.
 */
package com.ixsadex.apollo.pipeline.index.config.parse;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("tika-parser")
@Schema(type = "tika-parser", title = "Tika Parser", description = "Parse the raw content of documents (files, archives, mail, office, HTML, ...) into documents")
public class TikaParsingConfig extends StageConfig {

    @SchemaProperty(title = "Content Field", description = "Field holding the bytes or text to parse", defaultValue = PipelineDocument.RAW_CONTENT_FIELD)
    @JsonProperty("contentField")
    public final String contentField;

    @SchemaProperty(title = "Include Images", description = "Emit documents for embedded images", defaultValue = "false")
    @JsonProperty("includeImages")
    public final boolean includeImages;

    @SchemaProperty(title = "Flatten Compound Documents", description = "Put the text of embedded documents into their container instead of emitting them separately", defaultValue = "false")
    @JsonProperty("flattenCompound")
    public final boolean flattenCompound;

    @SchemaProperty(title = "Add Original Content", description = "Keep the raw content field on the parsed document", defaultValue = "false", hints = {"advanced"})
    @JsonProperty("addOriginalContent")
    public final boolean addOriginalContent;

    @SchemaProperty(title = "Add Failed Documents", description = "Emit a document with the error when parsing fails, instead of failing", defaultValue = "false", hints = {"advanced"})
    @JsonProperty("addFailedDocs")
    public final boolean addFailedDocs;

    @SchemaProperty(title = "Split CSV", description = "Emit one document per row of CSV and TSV content", defaultValue = "false")
    @JsonProperty("csvParsing")
    public final boolean csvParsing;

    @SchemaProperty(title = "CSV Settings", hints = {"advanced"})
    @JsonProperty("csvConfig")
    public final CsvParsingConfig csvConfig;

    @SchemaProperty(title = "Extract HTML Links", description = "Collect the links of HTML pages into a links field", defaultValue = "false")
    @JsonProperty("extractHtmlLinks")
    public final boolean extractHtmlLinks;

    @SchemaProperty(title = "Extract Other Links", description = "Collect links found in other formats into a links field", defaultValue = "false", hints = {"advanced"})
    @JsonProperty("extractOtherLinks")
    public final boolean extractOtherLinks;

    /**
     * Each flag parameter is a Boolean rather than a boolean so that an omitted key becomes null
     * instead of failing, and the body decides what null means.
     */
    @JsonCreator
    public TikaParsingConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("contentField") String contentField,
            @JsonProperty("includeImages") Boolean includeImages,
            @JsonProperty("flattenCompound") Boolean flattenCompound,
            @JsonProperty("addOriginalContent") Boolean addOriginalContent,
            @JsonProperty("addFailedDocs") Boolean addFailedDocs,
            @JsonProperty("csvParsing") Boolean csvParsing,
            @JsonProperty("csvConfig") CsvParsingConfig csvConfig,
            @JsonProperty("extractHtmlLinks") Boolean extractHtmlLinks,
            @JsonProperty("extractOtherLinks") Boolean extractOtherLinks) {
        // The id and skip values are handed to StageConfig unchanged; this class adds no rule of
        // its own for them.
        super(id, skip);
        // Null and "" fall back to the raw content field; there is no trim here, so a value of "
        // " is kept as the field name.
        this.contentField = contentField != null && !contentField.isEmpty() ? contentField : PipelineDocument.RAW_CONTENT_FIELD;
        // The null check comes before unboxing, so a missing flag gives false instead of a
        // NullPointerException; the same pattern is used for every flag below.
        this.includeImages = includeImages != null && includeImages;
        this.flattenCompound = flattenCompound != null && flattenCompound;
        this.addOriginalContent = addOriginalContent != null && addOriginalContent;
        this.addFailedDocs = addFailedDocs != null && addFailedDocs;
        this.csvParsing = csvParsing != null && csvParsing;
        // Stored as given, so this can be null, including when csvParsing is true; code reading it
        // sees null in that case.
        this.csvConfig = csvConfig;
        this.extractHtmlLinks = extractHtmlLinks != null && extractHtmlLinks;
        this.extractOtherLinks = extractOtherLinks != null && extractOtherLinks;
    }
}
