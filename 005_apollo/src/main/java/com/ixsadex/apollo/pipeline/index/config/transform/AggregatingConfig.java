/*
 * Holds the settings of the "aggregating" stage, which runs a stored aggregation over the
 * request's documents and emits its results on commit. Jackson builds it through the annotated
 * constructor, and the aggregation id is stored exactly as given, so a null id still constructs
 * despite being marked required.
 */
package com.ixsadex.apollo.pipeline.index.config.transform;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("aggregating")
@Schema(type = "aggregating", title = "Aggregator", description = "Run a stored aggregation over the request's documents and emit its results on commit")
public class AggregatingConfig extends StageConfig {

    @SchemaProperty(title = "Aggregation ID", required = true)
    private final String aggregationId;

    @JsonCreator
    public AggregatingConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("aggregationId") String aggregationId) {
        super(id, skip);
        this.aggregationId = aggregationId;
    }

    @JsonProperty("aggregationId")
    public String getAggregationId() {
        return aggregationId;
    }

    @Override
    public String toString() {
        // id is the inherited field, read through orNull so that a config without an id prints
        // "id=null" instead of failing.
        return "AggregatingConfig [id=" + id.orNull() + ", aggregationId=" + aggregationId + "]";
    }
}
