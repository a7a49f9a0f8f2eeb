/*
 * Finds named entities in a text field with OpenNLP models and records each one as an annotation
 * on the field and as a value of the rule's target field. On each call, extract builds a sentence
 * detector, a tokenizer and one name finder per configured entity type, using models held by the
 * injected cache. It then runs every finder over the tokens of each sentence.
 */
package com.ixsadex.apollo.pipeline.index.stages.extract;

import com.google.inject.Inject;
import com.ixsadex.apollo.common.pipeline.Annotation;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.pipeline.index.config.extract.OpenNlpExtractorConfig;
import com.ixsadex.apollo.pipeline.stages.Stage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import opennlp.tools.namefind.NameFinderME;
import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.util.Span;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Stage
public class OpenNlpExtractorStage extends ExtractionStage<OpenNlpExtractorConfig.OpenNlpExtractorRule, OpenNlpExtractorConfig> {

    private static final Logger log = LoggerFactory.getLogger(OpenNlpExtractorStage.class);
    private final OpenNlpModelCache modelSupplier;

    @Inject
    public OpenNlpExtractorStage(final OpenNlpModelCache modelSupplier) {
        this.modelSupplier = modelSupplier;
    }

    /**
     * Each call creates its own finder, tokenizer and detector instances, so no finder state
     * carries over from one field value to the next. A model that cannot be obtained ends the call
     * with an unchecked exception.
     */
    private Map<String, List<ExtractedEntity>> extract(final String text, final OpenNlpExtractorConfig.OpenNlpExtractorRule rule) {
        Map<String, List<ExtractedEntity>> entities = new HashMap<>();
        Map<String, NameFinderME> finders = new HashMap<>();
        TokenizerME tokenizer;
        SentenceDetectorME sentenceDetector;
        try {
            for (String entityType : rule.getEntityTypeMap().keySet()) {
                entities.put(entityType, new ArrayList<>());
                finders.put(entityType, new NameFinderME(modelSupplier.getTokenNameFinderModel(rule.getEntityTypeMap().get(entityType))));
            }

            tokenizer = new TokenizerME(modelSupplier.getTokenizerModel(rule.getTokenizerModelLocation()));
            sentenceDetector = new SentenceDetectorME(modelSupplier.getSentenceModel(rule.getSentenceModelLocation()));
        } catch (OpenNlpModelCache.OpenNlpModelException e) {
            throw new RuntimeException(e);
        }

        Span sentences[] = sentenceDetector.sentPosDetect(text);
        for (Span sentenceSpan : sentences) {
            // Tokens are located within this sentence string, so their offsets are relative to the
            // sentence and are shifted by the sentence start below.
            String sentence = sentenceSpan.getCoveredText(text).toString();


            Span[] tokenSpans = tokenizer.tokenizePos(sentence);


            for (String entity : entities.keySet()) {
                List<ExtractedEntity> names = entities.get(entity);
                NameFinderME nameFinder = finders.get(entity);


                if (nameFinder != null) {
                    Span nameSpans[] = nameFinder.find(Span.spansToStrings(tokenSpans, sentence));
                    for (Span span : nameSpans) {
                        // Name spans count tokens and have an exclusive end; here they become an
                        // inclusive character range. Example: a sentence at offset 20, "Alice met
                        // Bob.", with Bob as token 2 gives token span [2,3). That maps to
                        // characters 10 to 12 of the sentence, text "Bob", and document indices 30
                        // to 32.
                        int start = tokenSpans[span.getStart()].getStart();
                        int end = tokenSpans[span.getEnd() - 1].getEnd() - 1;
                        ExtractedEntity extractedEntity = new ExtractedEntity(sentence.substring(start,end + 1), entity, sentenceSpan.getStart() + start, sentenceSpan.getStart() + end);
                        names.add(extractedEntity);
                    }
                }
            }
        }

        return entities;
    }


    @Override
    protected PipelineDocument processForEachField(PipelineDocument tempDocument, PipelineField field, String fieldName, OpenNlpExtractorConfig.OpenNlpExtractorRule rule) {
        OpenNlpExtractorConfig.OpenNlpExtractorRule openNlpRule = rule;

        // The field value is cast to String and used as the text to search.
        Map<String, List<ExtractedEntity>> entities = extract((String)field.getValue(), openNlpRule);

        for (String entityType : entities.keySet()) {
            for (ExtractedEntity entity : entities.get(entityType)) {
                field.addAnnotation(new Annotation(entity.getEntityType(), entity.getStartIndex(), entity.getEndIndex(), null));
                tempDocument.addField(rule.target, entity.getText());
            }
        }

        return tempDocument;
    }


    @Override
    public Class<OpenNlpExtractorConfig> getStageConfigClass() {
        return OpenNlpExtractorConfig.class;
    }
}
