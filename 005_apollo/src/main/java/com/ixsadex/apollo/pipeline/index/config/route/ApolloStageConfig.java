/*
 * Holds the settings of the "index-pipeline" stage, which forwards each document on to another
 * index pipeline. Jackson builds it through the annotated constructor, and both values are stored
 * exactly as given, with no defaults and no checks. The required flag on the pipeline is only
 * schema metadata, so a null pipeline still constructs; the getters expose the two values under
 * the same JSON names.
 */
package com.ixsadex.apollo.pipeline.index.config.route;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("index-pipeline")
@Schema(type = "index-pipeline", title = "Index Pipeline Forwarder", description = "Send each document on to another index pipeline")
public class ApolloStageConfig extends StageConfig {

    @SchemaProperty(title = "Index Pipeline", description = "Used when the request names no pipeline", required = true)
    private final String pipeline;

    @SchemaProperty(title = "Collection", description = "Empty for the request's collection")
    private final String collection;

    @JsonCreator
    public ApolloStageConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("pipeline") String pipeline,
            @JsonProperty("collection") String collection) {
        super(id, skip);
        // No validation happens here, so a null or empty pipeline is accepted when the object is
        // built.
        this.pipeline = pipeline;
        // Kept as given, null or empty included; the schema text says an empty value means the
        // request's own collection.
        this.collection = collection;
    }

    @JsonProperty("pipeline")
    public String getPipeline() {
        return pipeline;
    }

    @JsonProperty("collection")
    public String getCollection() {
        return collection;
    }
}
