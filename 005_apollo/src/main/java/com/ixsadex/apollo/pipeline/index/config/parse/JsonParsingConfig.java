/*
 * Holds the settings of a stage, registered under the type name "json-parser", that cuts JSON
 * content into documents at a split path and maps JSON values to fields. Jackson builds it through
 * the annotated constructor, which fills in defaults so readers never see a blank split path or an
 * empty rule list. Each nested rule checks its own path when it is built and renders itself in the
 * "field:path" or bare-path form handed on to the JSON reader.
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

@JsonTypeName("json-parser")
@Schema(type = "json-parser", title = "JSON Parser", description = "Split JSON content into documents at a path and map its values to fields")
public class JsonParsingConfig extends StageConfig {

    /**
     * Without rules every value is kept under its full dotted path, e.g. {"a":{"b":1}} gives a.b.
     */
    public static final JsonMappingRule DEFAULT_RULE = new JsonMappingRule("/**", "$FQN");

    @SchemaProperty(title = "Split Path", description = "Path of the objects that become documents, e.g. /docs", defaultValue = "/")
    private final String splitPath;

    @SchemaProperty(title = "Mappings")
    private final List<JsonMappingRule> mappingRules;

    @JsonCreator
    public JsonParsingConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("splitPath") String splitPath,
            @JsonProperty("mappingRules") List<JsonMappingRule> mappingRules) {
        super(id, skip);
        // Null, empty and whitespace-only values such as "  " all become "/", the root; the trim
        // is only used for the test, so a non-blank value like " /docs" is kept with its space.
        this.splitPath = splitPath != null && !splitPath.trim().isEmpty() ? splitPath : "/";
        if (mappingRules != null && !mappingRules.isEmpty()) {
            // The caller's list is copied before it is wrapped, so later changes to that list do
            // not show here and the getter hands out a read-only view.
            this.mappingRules = Collections.unmodifiableList(new ArrayList<JsonMappingRule>(mappingRules));
        } else {
            // Null and empty lists are treated alike, so the rule list is never empty; a config
            // that sends [] still gets the single catch-all rule rather than no mapping.
            this.mappingRules = Collections.singletonList(DEFAULT_RULE);
        }
    }

    @JsonProperty("splitPath")
    public String getSplitPath() {
        return splitPath;
    }

    @JsonProperty("mappingRules")
    public List<JsonMappingRule> getMappingRules() {
        return mappingRules;
    }

    public static class JsonMappingRule {
        @SchemaProperty(title = "JSON Path", required = true, description = "e.g. /a/b, /a/* or /**")
        private final String path;

        @SchemaProperty(title = "Target Field", description = "Field name; empty keeps the JSON name, $FQN the full path")
        private final String target;

        @JsonCreator
        public JsonMappingRule(@JsonProperty("path") String path, @JsonProperty("target") String target) {
            // A whitespace-only path is rejected as well; the target is not checked and may be
            // null.
            if (path == null || path.trim().isEmpty()) {
                throw new IllegalArgumentException("JSON mapping rule needs a path");
            }
            this.path = path;
            this.target = target;
        }

        @JsonProperty("path")
        public String getPath() {
            return path;
        }

        @JsonProperty("target")
        public String getTarget() {
            return target;
        }

        /**
         * The "field:path" form JsonRecordReader takes, or the bare path without a target.
         */
        public String toSolrJsonMappingString() {
            if (target == null || target.isEmpty()) {
                return path;
            }
            return target + ":" + path;
        }

        /**
         * Reusing the mapping string means log output shows exactly the form passed on to the
         * reader.
         */
        @Override
        public String toString() {
            return toSolrJsonMappingString();
        }
    }
}
