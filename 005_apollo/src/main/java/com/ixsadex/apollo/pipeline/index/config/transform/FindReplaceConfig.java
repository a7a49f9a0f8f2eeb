/*
 * Holds the settings of the "find-replace" stage, which replaces text in field values using two
 * kinds of rule: inline find and replace pairs, and term lists loaded from a location. Jackson
 * builds it through the annotated constructor, which copies each rule list into a read-only list
 * and turns a missing one into an empty list. Both getters therefore always return a list,
 * possibly empty, that callers cannot modify.
 */
package com.ixsadex.apollo.pipeline.index.config.transform;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("find-replace")
@Schema(type = "find-replace", title = "Find and Replace", description = "Replace text in field values, from inline pairs or term lists")
public class FindReplaceConfig extends StageConfig {

    @SchemaProperty(title = "Find / Replace Rules")
    private final List<FindReplaceRule> findReplaceRules;

    @SchemaProperty(title = "Term List Rules")
    private final List<FindListReplaceRule> findListReplaceRules;

    @JsonCreator
    public FindReplaceConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("findReplaceRules") List<FindReplaceRule> findReplaceRules,
            @JsonProperty("findListReplaceRules") List<FindListReplaceRule> findListReplaceRules) {
        super(id, skip);
        // The list is copied before wrapping, so changes to the caller's list do not leak in; null
        // becomes an empty list, never null.
        this.findReplaceRules = findReplaceRules != null
                ? Collections.unmodifiableList(new ArrayList<FindReplaceRule>(findReplaceRules)) : Collections.<FindReplaceRule>emptyList();
        // Same handling as the pair rules; a config that gives only term-list rules still gets an
        // empty, non-null pair list above.
        this.findListReplaceRules = findListReplaceRules != null
                ? Collections.unmodifiableList(new ArrayList<FindListReplaceRule>(findListReplaceRules)) : Collections.<FindListReplaceRule>emptyList();
    }

    @JsonProperty("findReplaceRules")
    public List<FindReplaceRule> getFindReplaceRules() {
        return findReplaceRules;
    }

    @JsonProperty("findListReplaceRules")
    public List<FindListReplaceRule> getFindListReplaceRules() {
        return findListReplaceRules;
    }
}
