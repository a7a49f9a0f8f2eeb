/*
 * Holds the settings of the set-property stage, read from JSON of type set-property. These are the
 * fields or context properties to test, the conditions ifEquals and regularExpression, whether the
 * output goes to the context or to the document, the key and value to write there, and the context
 * property that records what matched. The constructor copies the source list, fills in defaults
 * for outputType and whatMatchedKey and throws for any other output type. As a result every built
 * instance has outputType context or document.
 */
package com.ixsadex.apollo.pipeline.index.config;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("set-property")
@Schema(type = "set-property", title = "Set Property", description = "When source fields or context properties match a condition, set a context property or a document field")
public class SetPropertyIndexStageConfig extends StageConfig {

    /**
     * The only two outputType values the constructor accepts.
     */
    public static final String OUTPUT_CONTEXT = "context";
    public static final String OUTPUT_DOCUMENT = "document";

    /**
     * Required in the schema, but the constructor lets a missing source through as null, and the
     * same holds for outputKey and outputValue.
     */
    @SchemaProperty(title = "Source Fields", required = true, description = "Names of fields or context properties (templates)")
    private final List<String> source;

    @SchemaProperty(title = "If Equals", description = "null, not null, a quoted literal, or the name of another field or property")
    private final String ifEquals;

    @SchemaProperty(title = "Regular Expression", description = "Matches when found in a source value")
    private final String regularExpression;

    @SchemaProperty(title = "Output To", defaultValue = OUTPUT_CONTEXT, description = "context or document")
    private final String outputType;

    @SchemaProperty(title = "Output Key", required = true, description = "Property or field name (template)")
    private final String outputKey;

    @SchemaProperty(title = "Output Value", required = true, description = "Value (template), e.g. <title>")
    private final String outputValue;

    @SchemaProperty(title = "What Matched Key", description = "Context property that records which conditions matched", defaultValue = "whatMatched", hints = {"advanced"})
    private final String whatMatchedKey;

    @JsonCreator
    public SetPropertyIndexStageConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("source") List<String> source,
            @JsonProperty("ifEquals") String ifEquals,
            @JsonProperty("regularExpression") String regularExpression,
            @JsonProperty("outputType") String outputType,
            @JsonProperty("outputKey") String outputKey,
            @JsonProperty("outputValue") String outputValue,
            @JsonProperty("whatMatchedKey") String whatMatchedKey) {
        super(id, skip);
        // Kept as an unmodifiable copy, so later changes to the caller's list do not reach the
        // config.
        this.source = source != null ? Collections.unmodifiableList(new ArrayList<String>(source)) : null;
        this.ifEquals = ifEquals;
        this.regularExpression = regularExpression;
        // The default is applied before the check, so a null outputType becomes context and
        // passes, while Document fails because the comparison is case-sensitive.
        this.outputType = outputType != null ? outputType : OUTPUT_CONTEXT;
        if (!OUTPUT_CONTEXT.equals(this.outputType) && !OUTPUT_DOCUMENT.equals(this.outputType)) {
            throw new IllegalArgumentException("outputType must be '" + OUTPUT_CONTEXT + "' or '" + OUTPUT_DOCUMENT + "', not '" + outputType + "'");
        }
        this.outputKey = outputKey;
        this.outputValue = outputValue;
        // Only null falls back to whatMatched, the schema default; an empty string is kept as
        // given.
        this.whatMatchedKey = whatMatchedKey != null ? whatMatchedKey : "whatMatched";
    }

    @JsonProperty("source")
    public List<String> getSource() { return source; }

    @JsonProperty("ifEquals")
    public String getIfEquals() { return ifEquals; }

    @JsonProperty("regularExpression")
    public String getRegularExpression() { return regularExpression; }

    @JsonProperty("outputType")
    public String getOutputType() { return outputType; }

    @JsonProperty("outputKey")
    public String getOutputKey() { return outputKey; }

    @JsonProperty("outputValue")
    public String getOutputValue() { return outputValue; }

    @JsonProperty("whatMatchedKey")
    public String getWhatMatchedKey() { return whatMatchedKey; }
}
