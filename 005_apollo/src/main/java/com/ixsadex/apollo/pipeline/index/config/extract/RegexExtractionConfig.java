/*
 * Configures a regex extraction stage. JSON with the type name regex-extractor is read into this
 * class, whose only state of its own is the ordered list of RegexExtractionRule values the stage
 * applies, handed out through getRules as the base type requires.
 */
package com.ixsadex.apollo.pipeline.index.config.extract;

import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.List;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("regex-extractor")
@Schema(type = "regex-extractor", title = "Regex Extractor", description = "Extract regular expression matches from fields into other fields")
public class RegexExtractionConfig extends ExtractionConfig<RegexExtractionRule> {

    @SchemaProperty(title = "Rules", required = true)
    private final List<RegexExtractionRule> rules;

    @JsonCreator
    public RegexExtractionConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("rules") List<RegexExtractionRule> rules) {
        super(id, skip);
        // The id and skip flag go to the base config, and the rules are passed through copyOf
        // before they are stored.
        this.rules = copyOf(rules);
    }

    @Override
    @JsonProperty("rules")
    public List<RegexExtractionRule> getRules() {
        return rules;
    }
}
