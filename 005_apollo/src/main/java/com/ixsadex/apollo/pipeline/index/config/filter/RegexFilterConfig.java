/*
 * Configures a stage that removes the values of a field that match a regular expression. The stage
 * config keeps an unmodifiable copy of its ordered rule list, or null when none is given. Each
 * RegexFilterRule compiles its expression once, in the constructor, so an invalid expression fails
 * when the config is read. Only the field name and the expression string go to JSON, and the
 * compiled Pattern is reached through getPattern, which JSON ignores.
 */
package com.ixsadex.apollo.pipeline.index.config.filter;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonIgnore;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("regex-filter")
@Schema(type = "regex-filter", title = "Regex Field Filter", description = "Remove field values that match a regular expression")
public class RegexFilterConfig extends StageConfig {

    @SchemaProperty(title = "Filters", required = true)
    private final List<RegexFilterRule> filters;

    @JsonCreator
    public RegexFilterConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("filters") List<RegexFilterRule> filters) {
        super(id, skip);
        // A non-null list is copied, so later changes the caller makes to it do not reach the
        // config; a null list stays null.
        this.filters = filters != null ? Collections.unmodifiableList(new ArrayList<RegexFilterRule>(filters)) : null;
    }

    @JsonProperty("filters")
    public List<RegexFilterRule> getFilters() {
        return filters;
    }

    /**
     * Values of the field (name compared case-insensitively) that match the whole pattern are
     * removed.
     */
    public static class RegexFilterRule {
        @SchemaProperty(title = "Field", required = true)
        private final String sourceField;

        @SchemaProperty(title = "Regular Expression", name = "pattern", required = true)
        private final String regex;

        private final Pattern pattern;

        @JsonCreator
        public RegexFilterRule(@JsonProperty("sourceField") String sourceField, @JsonProperty("pattern") String regex) {
            this.sourceField = sourceField;
            this.regex = regex;
            // Pattern.compile throws PatternSyntaxException for bad syntax; a null expression
            // leaves pattern null, so getPattern can return null.
            this.pattern = regex != null ? Pattern.compile(regex) : null;
        }

        @JsonProperty("sourceField")
        public String getSourceField() {
            return sourceField;
        }

        @JsonProperty("pattern")
        public String getRegex() {
            return regex;
        }

        @JsonIgnore
        public Pattern getPattern() {
            return pattern;
        }
    }
}
