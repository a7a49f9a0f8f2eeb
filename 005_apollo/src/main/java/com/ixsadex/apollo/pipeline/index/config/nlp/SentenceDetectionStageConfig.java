/*
 * Configures a sentence detection stage with the fields to read and the location of an OpenNLP
 * sentence model. A part-of-speech stage placed after it depends on the sentence annotations this
 * stage produces.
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

@JsonTypeName("sentence-detector")
@Schema(type = "sentence-detector", title = "Sentence Detection", description = "Annotate the sentences of fields with an OpenNLP sentence model")
public class SentenceDetectionStageConfig extends StageConfig {

    @SchemaProperty(title = "Source Fields", required = true)
    private final List<String> source;

    @SchemaProperty(title = "Sentence Model Location", required = true)
    private final String sentenceModelLocation;

    @JsonCreator
    public SentenceDetectionStageConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("source") List<String> source,
            @JsonProperty("sentenceModelLocation") String sentenceModelLocation) {
        super(id, skip);
        // Null stays null; a given list is copied and made unmodifiable.
        this.source = source != null ? Collections.unmodifiableList(new ArrayList<String>(source)) : null;
        // There is no default, so an absent location stays null.
        this.sentenceModelLocation = sentenceModelLocation;
    }

    @JsonProperty("source")
    public List<String> getSource() {
        return source;
    }

    @JsonProperty("sentenceModelLocation")
    public String getSentenceModelLocation() {
        return sentenceModelLocation;
    }
}
