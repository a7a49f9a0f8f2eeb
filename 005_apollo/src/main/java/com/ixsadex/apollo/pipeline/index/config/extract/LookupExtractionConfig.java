/*
 * Holds the settings of the lookup-extractor stage, read from JSON: the shared id and skip plus
 * the ordered lookup rules. The rules field is declared here with its concrete rule type so that
 * the schema can describe each rule.
 */
package com.ixsadex.apollo.pipeline.index.config.extract;

import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.List;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("lookup-extractor")
@Schema(type = "lookup-extractor", title = "Lookup Extractor", description = "Extract the terms of dictionaries (entity lists) found in fields")
public class LookupExtractionConfig extends ExtractionConfig<LookupExtractionRule> {

    @SchemaProperty(title = "Rules", required = true)
    private final List<LookupExtractionRule> rules;

    @JsonCreator
    public LookupExtractionConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("rules") List<LookupExtractionRule> rules) {
        super(id, skip);
        // copyOf gives an unmodifiable copy, or null when rules is missing, so getRules may return
        // null.
        this.rules = copyOf(rules);
    }

    @Override
    @JsonProperty("rules")
    public List<LookupExtractionRule> getRules() {
        return rules;
    }
}
