/*
 * Holds the settings of the logging stage, read from JSON of type logging: the id and skip shared
 * by every StageConfig, plus one detailed flag whose schema annotation describes it to users.
 */
package com.ixsadex.apollo.pipeline.index.config;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("logging")
@Schema(type = "logging", title = "Logging", description = "Log each document passing through")
public class LoggingIndexStageConfig extends StageConfig {

    @SchemaProperty(title = "Detailed", description = "Log the whole document and the context instead of the id", defaultValue = "false")
    private final boolean detailed;

    @JsonCreator
    public LoggingIndexStageConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("detailed") Boolean detailed) {
        super(id, skip);
        // A missing or null detailed becomes false, which matches the schema default and avoids
        // unboxing a null Boolean.
        this.detailed = detailed != null && detailed;
    }

    @JsonProperty("detailed")
    public boolean getDetailed() {
        return detailed;
    }
}
