/*
 * Holds the one setting of the "javascript-index" stage, the script body. Jackson reads it through
 * the constructor and writes it back through getScript.
 */
package com.ixsadex.apollo.pipeline.index.config.transform;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("javascript-index")
@Schema(type = "javascript-index", title = "JavaScript", description = "Change documents with a script; it sees doc, ctx, params, collection and returns nothing (keep doc), a document, documents, or an object with call()")
public class JavascriptConfig extends StageConfig {

    @SchemaProperty(title = "Script Body", required = true, hints = {"code", "javascript"})
    private final String script;

    @JsonCreator
    public JavascriptConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("script") String script) {
        super(id, skip);
        // Stored exactly as given, with no check or trimming, so an absent property leaves it
        // null.
        this.script = script;
    }

    @JsonProperty("script")
    public String getScript() {
        return script;
    }
}
