/*
 * Configures a stage that removes field values shorter than a minimum length. The config holds an
 * unmodifiable copy of its ordered rule list, or null. Each ShortLengthFilterRule pairs one field
 * with its minimum length and rejects a negative length while the JSON is being read.
 */
package com.ixsadex.apollo.pipeline.index.config.filter;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("short-field-filter")
@Schema(type = "short-field-filter", title = "Short Field Filter", description = "Remove field values shorter than a minimum length")
public class ShortLengthFilterConfig extends StageConfig {

    @SchemaProperty(title = "Filters", required = true)
    private final List<ShortLengthFilterRule> filters;

    @JsonCreator
    public ShortLengthFilterConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("filters") List<ShortLengthFilterRule> filters) {
        super(id, skip);
        // Null stays null; a non-null list is copied and wrapped as unmodifiable.
        this.filters = filters != null ? Collections.unmodifiableList(new ArrayList<ShortLengthFilterRule>(filters)) : null;
    }

    @JsonProperty("filters")
    public List<ShortLengthFilterRule> getFilters() {
        return filters;
    }

    /**
     * The length is an Integer, so an absent value stays null instead of becoming 0.
     */
    public static class ShortLengthFilterRule {
        @SchemaProperty(title = "Field", required = true)
        private final String sourceField;

        @SchemaProperty(title = "Minimum Length", required = true)
        private final Integer length;

        @JsonCreator
        public ShortLengthFilterRule(@JsonProperty("sourceField") String sourceField, @JsonProperty("length") Integer length) {
            // Only negative numbers are rejected, so -1 throws while 0 is accepted. A null length
            // skips the test and is stored, so getLength can return null.
            if (length != null && length < 0) {
                throw new IllegalArgumentException("Minimum length must not be negative: " + length);
            }
            this.sourceField = sourceField;
            this.length = length;
        }

        @JsonProperty("sourceField")
        public String getSourceField() {
            return sourceField;
        }

        @JsonProperty("length")
        public Integer getLength() {
            return length;
        }
    }
}
