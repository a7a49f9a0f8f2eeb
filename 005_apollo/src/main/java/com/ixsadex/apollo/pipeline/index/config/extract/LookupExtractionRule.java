/*
 * Holds one dictionary lookup rule as an immutable value that is read from and written back to
 * JSON. The constructor copies both term maps into unmodifiable maps that keep insertion order,
 * and it turns a missing case flag into false, so none of the getters returns null. equals and
 * hashCode use only the two maps and the case flag and leave source and target out, so two rules
 * that read different fields but list the same terms compare equal.
 */
package com.ixsadex.apollo.pipeline.index.config.extract;

import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * Finds the terms of dictionaries in the source fields. Each entity type has term lists (one term
 * per line, read from resource locations) and/or inline terms. Equal rules share one loaded
 * dictionary.
 */
public class LookupExtractionRule extends ExtractionRule {

    /**
     * Keys are entity types and each value is a list of locations; after construction no list is
     * null, because a null list becomes an empty one.
     */
    @SchemaProperty(title = "Entity Type Lists", description = "Entity type to the locations of its term lists")
    private final Map<String, List<String>> entityTypeMap;

    @SchemaProperty(title = "Additional Entities", description = "Entity type to inline terms")
    private final Map<String, List<String>> additionalEntityMap;

    @SchemaProperty(title = "Case Sensitive", defaultValue = "false")
    private final boolean caseSensitive;

    @JsonCreator
    public LookupExtractionRule(
            @JsonProperty("source") List<String> source,
            @JsonProperty("target") String target,
            @JsonProperty("entityTypeMap") Map<String, List<String>> entityTypeMap,
            @JsonProperty("additionalEntityMap") Map<String, List<String>> additionalEntityMap,
            @JsonProperty("caseSensitive") Boolean caseSensitive) {
        super(source, target);
        this.entityTypeMap = copy(entityTypeMap);
        this.additionalEntityMap = copy(additionalEntityMap);
        // A Boolean that is null because the JSON key is absent counts as false, so the rule
        // ignores case unless it is told otherwise.
        this.caseSensitive = caseSensitive != null && caseSensitive;
    }

    /**
     * Copies the outer map and each list, so later changes to the caller's map or lists do not
     * reach the rule. A null map gives an empty map and a null list gives an empty list, e.g.
     * {person: null} becomes {person: []}; the LinkedHashMap keeps the key order from JSON.
     */
    private static Map<String, List<String>> copy(Map<String, List<String>> map) {
        Map<String, List<String>> res = new LinkedHashMap<String, List<String>>();
        if (map != null) {
            for (Map.Entry<String, List<String>> e : map.entrySet()) {
                res.put(e.getKey(), e.getValue() != null ? new ArrayList<String>(e.getValue()) : new ArrayList<String>());
            }
        }
        return Collections.unmodifiableMap(res);
    }

    @JsonProperty("entityTypeMap")
    public Map<String, List<String>> getEntityTypeMap() {
        return entityTypeMap;
    }

    @JsonProperty("additionalEntityMap")
    public Map<String, List<String>> getAdditionalEntityMap() {
        return additionalEntityMap;
    }

    @JsonProperty("caseSensitive")
    public boolean getCaseSensitive() {
        return caseSensitive;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LookupExtractionRule)) return false;
        LookupExtractionRule that = (LookupExtractionRule) o;
        // The maps are compared by content, so key order does not affect equality even though it
        // is kept for output.
        return caseSensitive == that.caseSensitive && entityTypeMap.equals(that.entityTypeMap)
                && additionalEntityMap.equals(that.additionalEntityMap);
    }

    @Override
    public int hashCode() {
        // Combines the same three parts as equals with the multiplier 31; e.g. with map hashes a
        // and b and case sensitivity on, the result is 31*(31*a+b)+1.
        return 31 * (31 * entityTypeMap.hashCode() + additionalEntityMap.hashCode()) + (caseSensitive ? 1 : 0);
    }
}
