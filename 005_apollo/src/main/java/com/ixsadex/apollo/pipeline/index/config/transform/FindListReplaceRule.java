/*
 * Holds one term-list replacement rule and is deserialized by Jackson through the annotated
 * constructor. The constructor normalizes the two optional values, a missing replacement to "" and
 * a missing case flag to false, so rules written with and without those defaults compare the same.
 * equals and hashCode both cover all four values in one fixed order, which lets equal rules act as
 * a single key; toString lists the same four values.
 */
package com.ixsadex.apollo.pipeline.index.config.transform;

import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.Arrays;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * Replaces every term of a list resource (one term per line) found in the field's values with one
 * replacement value. Equal rules share one loaded list.
 */
public class FindListReplaceRule {

    @SchemaProperty(title = "Field", required = true)
    private final String sourceField;

    @SchemaProperty(title = "Term List Location", required = true)
    private final String listLocation;

    @SchemaProperty(title = "Replacement", description = "Empty removes the terms", defaultValue = "")
    private final String replacementValue;

    @SchemaProperty(title = "Case Sensitive", defaultValue = "false")
    private final Boolean caseSensitive;

    @JsonCreator
    public FindListReplaceRule(
            @JsonProperty("sourceField") String sourceField,
            @JsonProperty("listLocation") String listLocation,
            @JsonProperty("replacementValue") String replacementValue,
            @JsonProperty("caseSensitive") Boolean caseSensitive) {
        // The field and list location are stored without checks, so either may be null despite the
        // required flags in the schema.
        this.sourceField = sourceField;
        this.listLocation = listLocation;
        // A null replacement becomes "", the value the schema describes as removing the matched
        // terms.
        this.replacementValue = replacementValue != null ? replacementValue : "";
        // The field stays a Boolean object but is never null after this line, so unboxing the
        // getter's result cannot meet null.
        this.caseSensitive = caseSensitive != null && caseSensitive;
    }

    @JsonProperty("sourceField")
    public String getSourceField() {
        return sourceField;
    }

    @JsonProperty("listLocation")
    public String getListLocation() {
        return listLocation;
    }

    @JsonProperty("replacementValue")
    public String getReplacementValue() {
        return replacementValue;
    }

    @JsonProperty("caseSensitive")
    public Boolean getCaseSensitive() {
        return caseSensitive;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FindListReplaceRule)) return false;
        FindListReplaceRule that = (FindListReplaceRule) o;
        // Arrays.equals compares element by element with equals and treats two nulls as equal.
        // Because of the constructor defaults, ("body", "terms.txt", null, null) equals ("body",
        // "terms.txt", "", false).
        return Arrays.equals(new Object[]{sourceField, listLocation, replacementValue, caseSensitive},
                new Object[]{that.sourceField, that.listLocation, that.replacementValue, that.caseSensitive});
    }

    @Override
    public int hashCode() {
        // Built from the same four values in the same order as equals, so equal rules always have
        // equal hash codes.
        return Arrays.hashCode(new Object[]{sourceField, listLocation, replacementValue, caseSensitive});
    }

    @Override
    public String toString() {
        return "FindListReplaceRule [sourceField=" + sourceField + ", listLocation=" + listLocation
                + ", replacementValue=" + replacementValue + ", caseSensitive=" + caseSensitive + "]";
    }
}
