/*
 * Holds one inline find and replace rule for a single field and is deserialized by Jackson through
 * the annotated constructor. The pair list is copied into a read-only list when it is given, while
 * a missing list stays null; the case flag defaults to false. The getters expose the three values
 * under the same JSON names, and toString prints them.
 */
package com.ixsadex.apollo.pipeline.index.config.transform;

import com.ixsadex.apollo.common.models.KeyValue;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * Replaces each key found in the field's values with its value.
 */
public class FindReplaceRule {

    @SchemaProperty(title = "Field", required = true)
    private final String sourceField;

    @SchemaProperty(title = "Find / Replace Pairs", required = true)
    private final List<KeyValue> keyValues;

    @SchemaProperty(title = "Case Sensitive", defaultValue = "false")
    private final boolean caseSensitive;

    @JsonCreator
    public FindReplaceRule(
            @JsonProperty("sourceField") String sourceField,
            @JsonProperty("keyValues") List<KeyValue> keyValues,
            @JsonProperty("caseSensitive") Boolean caseSensitive) {
        // No check, so a null source field constructs despite the required flag in the schema.
        this.sourceField = sourceField;
        // Unlike the stage config lists, a missing pair list stays null here instead of becoming
        // empty, so getKeyValues can return null.
        this.keyValues = keyValues != null ? Collections.unmodifiableList(new ArrayList<KeyValue>(keyValues)) : null;
        // A null or absent flag becomes false, so matching is case-insensitive unless it is set to
        // true explicitly.
        this.caseSensitive = caseSensitive != null && caseSensitive;
    }

    @JsonProperty("sourceField")
    public String getSourceField() {
        return sourceField;
    }

    @JsonProperty("keyValues")
    public List<KeyValue> getKeyValues() {
        return keyValues;
    }

    @JsonProperty("caseSensitive")
    public boolean getCaseSensitive() {
        return caseSensitive;
    }

    @Override
    public String toString() {
        return "FindReplaceRule [sourceField=" + sourceField + ", keyValues=" + keyValues + ", caseSensitive=" + caseSensitive + "]";
    }
}
