/*
 * Configures an OpenNLP named-entity extraction stage as a JSON-typed value. The stage holds an
 * ordered list of rules, exposed through getRules as the base type declares. Each rule names its
 * source fields and a target field, the sentence and tokenizer models, and one name finder model
 * per entity type. Each rule keeps its entity map as an unmodifiable copy, but unlike the lookup
 * rule a missing map stays null rather than becoming empty.
 */
package com.ixsadex.apollo.pipeline.index.config.extract;

import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

/**
 * The JSON type name and the schema type are the same string, and keeping them equal ties a stored
 * config to its schema entry.
 */
@JsonTypeName("nlp-extractor")
@Schema(type = "nlp-extractor", title = "OpenNLP Entity Extractor", description = "Extract named entities from fields with OpenNLP models")
public class OpenNlpExtractorConfig extends ExtractionConfig<OpenNlpExtractorConfig.OpenNlpExtractorRule> {

    @SchemaProperty(title = "Rules", required = true)
    private final List<OpenNlpExtractorRule> rules;

    @JsonCreator
    public OpenNlpExtractorConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("rules") List<OpenNlpExtractorRule> rules) {
        super(id, skip);
        this.rules = copyOf(rules);
    }

    @Override
    @JsonProperty("rules")
    public List<OpenNlpExtractorRule> getRules() {
        return rules;
    }

    /**
     * Sentences are found with the sentence model, tokens with the tokenizer model, and each entity
     * type with its own name finder model; models are named by resource location.
     */
    public static class OpenNlpExtractorRule extends ExtractionRule {

        /**
         * Each entity type maps to a single model location, unlike the lookup rule, where a type
         * maps to a list of term list locations.
         */
        @SchemaProperty(title = "Entity Type Models", required = true, description = "Entity type to the location of its name finder model")
        private final Map<String, String> entityTypeMap;

        @SchemaProperty(title = "Sentence Model Location", required = true)
        private final String sentenceModelLocation;

        @SchemaProperty(title = "Tokenizer Model Location", required = true)
        private final String tokenizerModelLocation;

        @JsonCreator
        public OpenNlpExtractorRule(
                @JsonProperty("source") List<String> source,
                @JsonProperty("target") String target,
                @JsonProperty("entityTypeMap") Map<String, String> entityTypeMap,
                @JsonProperty("sentenceModelLocation") String sentenceModelLocation,
                @JsonProperty("tokenizerModelLocation") String tokenizerModelLocation) {
            super(source, target);
            // The map is copied into an unmodifiable map that keeps insertion order, so the caller
            // cannot change it afterwards. A null map stays null, so code that reads
            // getEntityTypeMap has to handle null.
            this.entityTypeMap = entityTypeMap != null
                    ? Collections.unmodifiableMap(new LinkedHashMap<String, String>(entityTypeMap)) : null;
            // The two model locations are stored as given with no default, so a location that is
            // absent in the JSON stays null.
            this.sentenceModelLocation = sentenceModelLocation;
            this.tokenizerModelLocation = tokenizerModelLocation;
        }

        @JsonProperty("entityTypeMap")
        public Map<String, String> getEntityTypeMap() {
            return entityTypeMap;
        }

        @JsonProperty("sentenceModelLocation")
        public String getSentenceModelLocation() {
            return sentenceModelLocation;
        }

        @JsonProperty("tokenizerModelLocation")
        public String getTokenizerModelLocation() {
            return tokenizerModelLocation;
        }
    }
}
