/*
 * Splits the text of each configured source field value into sentences with an OpenNLP sentence
 * model. Each sentence becomes an EOS annotation with character offsets into the value's string
 * form. Any value that yields at least one sentence is flagged so that PartOfSpeechStage will
 * process it.
 */
package com.ixsadex.apollo.pipeline.index.stages.nlp;

import com.google.inject.Inject;
import com.ixsadex.apollo.common.pipeline.Annotation;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.SimpleIndexStage;
import com.ixsadex.apollo.pipeline.index.config.nlp.SentenceDetectionStageConfig;
import com.ixsadex.apollo.pipeline.index.stages.extract.OpenNlpModelCache;
import com.ixsadex.apollo.pipeline.stages.Stage;

import java.util.List;

import opennlp.tools.sentdetect.SentenceDetector;
import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.util.Span;

@Stage
public class SentenceDetectionStage extends SimpleIndexStage<SentenceDetectionStageConfig> {
  private final OpenNlpModelCache modelSupplier;
  public static final String END_OF_SENTENCE_ANNOTATION_TYPE = "EOS";
  public static final String HAS_SENTENCE = "sentence";

  @Inject
  public SentenceDetectionStage(OpenNlpModelCache modelSupplier) {
    this.modelSupplier = modelSupplier;
  }

  @Override
  public PipelineDocument process(PipelineContext context, SentenceDetectionStageConfig config, PipelineDocument document, StageCallback<PipelineDocument> callback) throws Exception {
    //not thread-safe
    SentenceDetectorME me = new SentenceDetectorME(modelSupplier.getSentenceModel(config.getSentenceModelLocation()));
    // A source name with several values is handled value by value, and each value is split on its
    // own.
    List<String> sourceFields = config.getSource();
    for (String sourceField : sourceFields) {
      List<PipelineField> fields = document.getFields(sourceField);
      for (PipelineField field : fields) {
        // Spans are start-inclusive and end-exclusive offsets into the string value. A value with
        // two sentences yields two spans.
        Span[] spans = ((SentenceDetector) me).sentPosDetect(field.getValue().toString());
        if (spans != null && spans.length > 0) {
          for (Span span : spans) {
            // Despite the type name, the annotation covers the whole sentence, from its start to
            // its end, and carries no attributes.
            Annotation annot = new Annotation(END_OF_SENTENCE_ANNOTATION_TYPE, span.getStart(), span.getEnd(), null);
            field.addAnnotation(annot);
          }
          // Set only when spans were found, so values with no detected sentence are skipped by the
          // part-of-speech stage.
          field.addMetadata(HAS_SENTENCE, "true");
        }
      }
    }

    return document;
  }

  @Override
  public Class<SentenceDetectionStageConfig> getStageConfigClass() {
    return SentenceDetectionStageConfig.class;
  }
}
