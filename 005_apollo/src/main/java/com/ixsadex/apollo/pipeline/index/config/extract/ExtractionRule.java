package com.ixsadex.apollo.pipeline.index.config.extract;

import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shaded.org.codehaus.jackson.annotate.JsonIgnore;
import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * What every extraction rule has: the fields it reads and the field the extracted values go to.
 */
public abstract class ExtractionRule {

    @SchemaProperty(title = "Source Fields", required = true)
    @JsonProperty("source")
    public final List<String> source;

    @SchemaProperty(title = "Target Field", required = true)
    @JsonProperty("target")
    public final String target;

    protected ExtractionRule(List<String> source, String target) {
        this.source = source != null ? Collections.unmodifiableList(new ArrayList<String>(source)) : null;
        this.target = target;
    }

    /**
     * The source fields, empty when none are set.
     */
    @JsonIgnore
    public List<String> getSourceFields() {
        return source != null ? source : Collections.<String>emptyList();
    }
}
