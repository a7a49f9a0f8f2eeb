/*
 * Holds the settings for an HTML transform stage. These are a record selector, a parent ID field,
 * a body field, rules that map selected elements to fields, fixed metadata field-value pairs, and
 * whether to keep the parent document. The annotated constructor reads each setting from JSON. It
 * turns absent lists into empty ones, an absent flag into false, and an absent or empty body field
 * into "body". The public name constants are shared by the JSON and schema annotations, so each
 * property has one name in both, and the nested rule classes follow the same pattern.
 */
package com.ixsadex.apollo.pipeline.index.config.transform;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.Collections;
import java.util.List;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@JsonTypeName("html-transform")
@Schema(type = "html-transform",
title = "HTML Transform Stage",
description = "This stage transforms HTML using JSoup SDK")
public class HTMLTransformConfig extends StageConfig {
    private static final transient Logger LOG = LoggerFactory.getLogger(HTMLTransformConfig.class);

    /**
     * These names are used both as JSON keys and as schema names, so renaming one changes the key
     * the config accepts and emits.
     */
    public static final String RECORD_SELECTOR = "recordSelector";
    public static final String PARENT_ID_FIELD = "parentIdField";
    public static final String DEFAULT_BODY_FIELD = "body";
    public static final String BODY_FIELD = "bodyField";
    public static final String MAPPINGS = "mappings";
    public static final String METADATA = "metadata";
    public static final String KEEP_PARENT = "keepParent";

    /**
     * Stored as given and may be null, since the constructor supplies no default.
     */
    @SchemaProperty(title = "Record Selector", name=RECORD_SELECTOR)
    private final String recordSelector;

    @SchemaProperty(title = "Parent ID Field Name", name=PARENT_ID_FIELD)
    private final String parentIdField;

    @SchemaProperty(title = "Body Field Name", name=BODY_FIELD, defaultValue=DEFAULT_BODY_FIELD)
    private final String bodyField;

    @SchemaProperty(title = "HTML Mappings", name=MAPPINGS)
    private final List<HtmlMappingRule> mappings;

    @SchemaProperty(title = "Additional Metadata", name=METADATA)
    private final List<AdditionalMetadata> metadata;

    @SchemaProperty(title = "Should keep parent document?", name=KEEP_PARENT, defaultValue="false")
    private final boolean keepParent;

    @JsonCreator
    public HTMLTransformConfig(
            @JsonProperty("id") String id,
            @JsonProperty(RECORD_SELECTOR) String recordSelector,
            @JsonProperty(PARENT_ID_FIELD) String parentIdField,
            @JsonProperty(BODY_FIELD) String bodyField,
            @JsonProperty(MAPPINGS) List<HtmlMappingRule> mappings,
            @JsonProperty(METADATA) List<AdditionalMetadata> metadata,
            @JsonProperty(KEEP_PARENT) Boolean keepParent ) {
        super(id);
        // Wrapped read-only rather than copied. Null becomes an empty list so the getters never
        // return null.
        if(mappings != null) {
            this.mappings = Collections.unmodifiableList(mappings);
        } else {
            this.mappings = Collections.emptyList();
        }

        if(metadata != null) {
            this.metadata = Collections.unmodifiableList(metadata);
        } else {
            this.metadata = Collections.emptyList();
        }

        this.recordSelector = recordSelector;
        this.parentIdField = parentIdField;

        // An empty string is treated like a missing one, so the body field is never empty: ""
        // becomes "body".
        if(bodyField != null && bodyField.length() > 0) {
            this.bodyField = bodyField;
        } else {
            this.bodyField = DEFAULT_BODY_FIELD;
        }
        // The null check before unboxing makes an omitted keepParent give false instead of
        // throwing a NullPointerException.
        this.keepParent = keepParent == null ? false : keepParent;
    }

    @JsonProperty(MAPPINGS)
    public List<HtmlMappingRule> getMappings() {
        return mappings;
    }

    @JsonProperty(METADATA)
    public List<AdditionalMetadata> getMetadata() {
        return metadata;
    }

    @JsonProperty(RECORD_SELECTOR)
    public String getRecordSelector() {
        return recordSelector;
    }

    @JsonProperty(PARENT_ID_FIELD)
    public String getParentIdField() {
        return parentIdField;
    }

    @JsonProperty(BODY_FIELD)
    public String getBodyField() {
        return bodyField;
    }

    @JsonProperty(KEEP_PARENT)
    public boolean isKeepParent() {
        return keepParent;
    }

    /**
     * Pairs a select rule with a target field. Attribute and multivalue are optional and get
     * defaults.
     */
    public static class HtmlMappingRule {
        public static final String SELECT_RULE = "selectRule";
        public static final String ATTRIBUTE = "attribute";
        public static final String FIELD = "field";
        public static final String MULTIVALUE = "multivalue";

        @SchemaProperty(title="Select Rule", name=SELECT_RULE, required=true)
        private final String selectRule;

        @SchemaProperty(title="Attribute", name=ATTRIBUTE)
        private final String attribute;

        @SchemaProperty(title="Field", name=FIELD, required=true)
        private final String field;

        @SchemaProperty(title="Multi Value", name=MULTIVALUE, defaultValue="false")
        private final boolean multivalue;

        @JsonCreator
        public HtmlMappingRule(
                @JsonProperty(SELECT_RULE) String selectRule,
                @JsonProperty(ATTRIBUTE) String attribute,
                @JsonProperty(FIELD) String field,
                @JsonProperty(MULTIVALUE) Boolean multivalue) {
            this.selectRule = selectRule;
            this.field = field;
            // An omitted multivalue becomes false.
            this.multivalue = multivalue == null ? false : multivalue.booleanValue();
            this.attribute = attribute;

            // Logs the raw argument, so an omitted flag shows as null here even though the stored
            // value is false.
            LOG.info("Field " + field + " multivalue = " + multivalue);
        }

        @JsonProperty(SELECT_RULE)
        public String getSelectRule() {
            return selectRule;
        }

        @JsonProperty(FIELD)
        public String getField() {
            return field;
        }

        /**
         * A null attribute is reported as "text". Because this getter feeds JSON output,
         * serializing writes "text" even when the input had no attribute.
         */
        @JsonProperty(ATTRIBUTE)
        public String getAttribute() {
            return attribute != null ? attribute : "text";
        }

        @JsonProperty(MULTIVALUE)
        public boolean getMultivalue() {
            return this.multivalue;
        }

        /**
         * Leaves out attribute and multivalue, so two rules that differ only in those print the
         * same.
         */
        @Override
        public String toString() {
            return "HtmlMappingRule [selectRule=" + selectRule
                    + ", field=" + field
                    + "]";
        }

    }

    /**
     * A field name paired with a fixed string value. Both are stored as given, and the required
     * marks appear only in the schema annotations.
     */
    public static class AdditionalMetadata {
        public static final String FIELD = "field";
        public static final String VALUE = "value";

        @SchemaProperty(title="Field", name=FIELD, required=true)
        private final String field;

        @SchemaProperty(title="Value", name=VALUE, required=true)
        private final String value;

        @JsonCreator
        public AdditionalMetadata(
                @JsonProperty(FIELD) String field,
                @JsonProperty(VALUE) String value  ) {
            this.field = field;
            this.value = value;

            LOG.info("Field " + field + " value = " + value);
        }

        @JsonProperty(FIELD)
        public String getField() {
            return field;
        }

        @JsonProperty(VALUE)
        public String getValue() {
            return value;
        }
    }
}
