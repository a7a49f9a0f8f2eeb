/*
 * Configures a part-of-speech tagging stage that annotates the tokens of sentences that an earlier
 * sentence detection stage has found. It names the fields to read and the locations of the tagging
 * model and the tokenizer model. Apart from the field list being copied, all three settings are
 * kept exactly as given, so none of them has a default.
 */
package com.ixsadex.apollo.pipeline.index.config.nlp;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("part-of-speech")
@Schema(type = "part-of-speech", title = "Part of Speech Tagging", description = "Annotate the tokens of detected sentences with their part of speech (run a sentence detection stage first)")
public class PartOfSpeechStageConfig extends StageConfig {

    @SchemaProperty(title = "Source Fields", required = true)
    private final List<String> source;

    @SchemaProperty(title = "Part of Speech Model Location", required = true)
    private final String posModelLocation;

    @SchemaProperty(title = "Tokenizer Model Location", required = true)
    private final String tokenizerModelLocation;

    @JsonCreator
    public PartOfSpeechStageConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("source") List<String> source,
            @JsonProperty("posModelLocation") String posModelLocation,
            @JsonProperty("tokenizerModelLocation") String tokenizerModelLocation) {
        super(id, skip);
        // A null field list stays null; otherwise an unmodifiable copy is stored, so the caller's
        // list can change without affecting the config.
        this.source = source != null ? Collections.unmodifiableList(new ArrayList<String>(source)) : null;
        // Both model locations are stored without checks, so an absent location stays null after
        // construction.
        this.posModelLocation = posModelLocation;
        this.tokenizerModelLocation = tokenizerModelLocation;
    }

    @JsonProperty("source")
    public List<String> getSource() {
        return source;
    }

    @JsonProperty("posModelLocation")
    public String getPosModelLocation() {
        return posModelLocation;
    }

    @JsonProperty("tokenizerModelLocation")
    public String getTokenizerModelLocation() {
        return tokenizerModelLocation;
    }
}
