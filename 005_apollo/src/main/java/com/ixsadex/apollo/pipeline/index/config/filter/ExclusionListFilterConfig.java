/*
 * Configures a stage that removes field values, or whole documents, whose values appear in an
 * exclusion list. The stage config holds an ordered list of ExclusionFilterRule values. Each rule
 * names one field and where its excluded values come from, and it sets how values are compared:
 * case sensitivity, plus an optional RegexPattern that narrows each value to one group before the
 * comparison. Rules and patterns are immutable, and their equals and hashCode cover every
 * configured setting, while RegexPattern leaves its compiled Pattern out of both.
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

@JsonTypeName("exclusion-filter")
@Schema(type = "exclusion-filter", title = "Exclusion List Filter", description = "Remove field values, or whole documents, whose values are in an exclusion list")
public class ExclusionListFilterConfig extends StageConfig {

    @SchemaProperty(title = "Filters", required = true)
    private final List<ExclusionFilterRule> filters;

    @JsonCreator
    public ExclusionListFilterConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("filters") List<ExclusionFilterRule> filters) {
        super(id, skip);
        // A null list stays null instead of becoming empty; a non-null list is copied and wrapped,
        // so later changes to the caller's list do not show here.
        this.filters = filters != null ? Collections.unmodifiableList(new ArrayList<ExclusionFilterRule>(filters)) : null;
    }

    @JsonProperty("filters")
    public List<ExclusionFilterRule> getFilters() {
        return filters;
    }

    /**
     * The values to exclude come from a list resource (one value per line) and/or inline values.
     * Equal rules share one loaded list.
     */
    public static class ExclusionFilterRule {
        @SchemaProperty(title = "Field", required = true)
        private final String sourceField;

        @SchemaProperty(title = "Exclusion List Location")
        private final String location;

        @SchemaProperty(title = "Values To Exclude")
        private final List<String> excludeValues;

        /**
         * When this is null, whole values are compared; otherwise only the text that the pattern's
         * group matches is compared.
         */
        @SchemaProperty(title = "Compare Regex Group", description = "Compare only what this pattern's group matches in the value", hints = {"advanced"})
        private final RegexPattern regexPattern;

        @SchemaProperty(title = "Case Sensitive", defaultValue = "false")
        private final boolean caseSensitive;

        @SchemaProperty(title = "Discard Document", description = "Drop the whole document when a value is excluded", defaultValue = "false")
        private final boolean skipDocument;

        @JsonCreator
        public ExclusionFilterRule(
                @JsonProperty("sourceField") String sourceField,
                @JsonProperty("location") String location,
                @JsonProperty("excludeValues") List<String> excludeValues,
                @JsonProperty("regexPattern") RegexPattern regexPattern,
                @JsonProperty("caseSensitive") Boolean caseSensitive,
                @JsonProperty("skipDocument") Boolean skipDocument) {
            this.sourceField = sourceField;
            this.location = location;
            // Copied the same way as the filter list: null stays null, and anything else becomes
            // an unmodifiable copy.
            this.excludeValues = excludeValues != null ? Collections.unmodifiableList(new ArrayList<String>(excludeValues)) : null;
            this.regexPattern = regexPattern;
            // Both flags treat an absent JSON value as false.
            this.caseSensitive = caseSensitive != null && caseSensitive;
            this.skipDocument = skipDocument != null && skipDocument;
        }

        @JsonProperty("sourceField")
        public String getSourceField() { return sourceField; }

        @JsonProperty("location")
        public String getLocation() { return location; }

        @JsonProperty("excludeValues")
        public List<String> getExcludeValues() { return excludeValues; }

        @JsonProperty("regexPattern")
        public RegexPattern getRegexPattern() { return regexPattern; }

        @JsonProperty("caseSensitive")
        public boolean getCaseSensitive() { return caseSensitive; }

        @JsonProperty("skipDocument")
        public boolean getSkipDocument() { return skipDocument; }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ExclusionFilterRule)) return false;
            ExclusionFilterRule that = (ExclusionFilterRule) o;
            // eq lets two nulls match, so two rules that both lack a location can still be equal.
            // The excludeValues lists are compared element by element, in order.
            return caseSensitive == that.caseSensitive && skipDocument == that.skipDocument
                    && eq(sourceField, that.sourceField) && eq(location, that.location)
                    && eq(excludeValues, that.excludeValues) && eq(regexPattern, that.regexPattern);
        }

        @Override
        public int hashCode() {
            // Arrays.hashCode hashes the same six fields as equals, with the two booleans boxed,
            // so equal rules get equal hashes; a null field contributes 0.
            return java.util.Arrays.hashCode(new Object[]{sourceField, location, excludeValues, regexPattern, caseSensitive, skipDocument});
        }

        /**
         * Equality that accepts null, where null equals only null: eq(null, "a") is false and
         * eq(null, null) is true.
         */
        private static boolean eq(Object a, Object b) {
            return a == null ? b == null : a.equals(b);
        }
    }

    /**
     * Pairs a regex with the group to compare and compiles the regex once, at construction, so a
     * malformed expression fails when the config is read.
     */
    public static class RegexPattern {
        @SchemaProperty(title = "Regular Expression", name = "pattern", required = true)
        private final String regex;

        @SchemaProperty(title = "Group", defaultValue = "0")
        private final int group;

        /**
         * Derived from regex; the getter is marked JsonIgnore, so this field is never written to
         * JSON.
         */
        private final Pattern pattern;

        @JsonCreator
        public RegexPattern(@JsonProperty("pattern") String regex, @JsonProperty("group") Integer group) {
            this.regex = regex;
            // An absent group means 0, which is the whole match.
            this.group = group != null ? group : 0;
            this.pattern = regex != null ? Pattern.compile(regex) : null;
        }

        @JsonProperty("pattern")
        public String getRegex() { return regex; }

        @JsonProperty("group")
        public int getGroup() { return group; }

        @JsonIgnore
        public Pattern getPattern() { return pattern; }

        @Override
        public boolean equals(Object o) {
            // Compares only the group and the source string. The compiled Pattern is left out
            // because Pattern does not define equality by content, and the string fully determines
            // it anyway.
            return o instanceof RegexPattern && group == ((RegexPattern) o).group
                    && (regex == null ? ((RegexPattern) o).regex == null : regex.equals(((RegexPattern) o).regex));
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals; e.g. a null regex with group 2 gives 31*0+2 = 2.
            return 31 * (regex == null ? 0 : regex.hashCode()) + group;
        }
    }
}
