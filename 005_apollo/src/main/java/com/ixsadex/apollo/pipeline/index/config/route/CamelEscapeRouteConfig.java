/*
 * Holds the settings of the "camel-escape-route" stage, which sends documents as JSON to one Camel
 * endpoint and can resume the pipeline from another. Jackson builds it through the annotated
 * constructor, and both endpoint URIs are stored exactly as given, without defaults, trimming or
 * checks. The required flag on escapeUri is schema metadata only, so a missing value still
 * constructs as null; the getters expose both values under their JSON names.
 */
package com.ixsadex.apollo.pipeline.index.config.route;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("camel-escape-route")
@Schema(type = "camel-escape-route", title = "Camel Escape Route", description = "Send the documents, as JSON, to a Camel endpoint and continue the pipeline from another one")
public class CamelEscapeRouteConfig extends StageConfig {

    @SchemaProperty(title = "Escape URI", description = "Camel endpoint the documents are sent to, e.g. seda:out", required = true)
    private final String escapeUri;

    @SchemaProperty(title = "Return URI", description = "Camel endpoint the rest of the pipeline consumes from; empty ends the pipeline here")
    private final String returnUri;

    @JsonCreator
    public CamelEscapeRouteConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("escapeUri") String escapeUri,
            @JsonProperty("returnUri") String returnUri) {
        super(id, skip);
        // Not checked here, so a null or empty escape URI is accepted when the object is built.
        this.escapeUri = escapeUri;
        // Kept as given; per the schema text, an empty return URI means the pipeline ends at this
        // stage.
        this.returnUri = returnUri;
    }

    @JsonProperty("escapeUri")
    public String getEscapeUri() {
        return escapeUri;
    }

    @JsonProperty("returnUri")
    public String getReturnUri() {
        return returnUri;
    }
}
