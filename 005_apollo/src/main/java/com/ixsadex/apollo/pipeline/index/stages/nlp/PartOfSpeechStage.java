/*
 * Tags each token of already sentence-split text with its part of speech. For every value of each
 * configured source field whose sentence metadata flag is "true", each annotation already on the
 * field is taken as a sentence span. That substring is tokenized again and the tokens are tagged.
 * One POS annotation per token is then added, with field-relative offsets and the tag stored under
 * the "pos" key. It relies on SentenceDetectionStage having run earlier, because that stage sets
 * the flag and adds the spans.
 */
package com.ixsadex.apollo.pipeline.index.stages.nlp;

import com.google.inject.Inject;
import com.ixsadex.apollo.common.pipeline.Annotation;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.SimpleIndexStage;
import com.ixsadex.apollo.pipeline.index.config.nlp.PartOfSpeechStageConfig;
import com.ixsadex.apollo.pipeline.index.stages.extract.OpenNlpModelCache;
import com.ixsadex.apollo.pipeline.stages.Stage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.tokenize.Tokenizer;
import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.util.Span;

@Stage
public class PartOfSpeechStage extends SimpleIndexStage<PartOfSpeechStageConfig> {

  /**
   * Key in each POS annotation's attribute map that holds the tag string.
   */
  public static final String POS = "pos";
  private final OpenNlpModelCache modelSupplier;
  public static final String POS_ANNOTATION_TYPE = "POS";
  /**
   * Metadata key that marks a field as tagged; it is the same string as the annotation type.
   */
  public static final String HAS_POS = "POS";

  @Inject
  public PartOfSpeechStage(OpenNlpModelCache modelSupplier) {
    this.modelSupplier = modelSupplier;
  }

  @Override
  public PipelineDocument process(PipelineContext context, PartOfSpeechStageConfig config, PipelineDocument document, StageCallback<PipelineDocument> callback) throws Exception {
    // OpenNLP ME instances keep per-call state, so a fresh tagger and tokenizer are built on each
    // call, while the models themselves come from the injected cache.
    POSTaggerME tagger = new POSTaggerME(modelSupplier.getPartOfSpeechModel(config.getPosModelLocation()));
    TokenizerME me = new TokenizerME(modelSupplier.getTokenizerModel(config.getTokenizerModelLocation()));
    List<String> sourceFields = config.getSource();
    for (String sourceField : sourceFields) {
      List<PipelineField> fields = document.getFields(sourceField);
      for (PipelineField field : fields) {
        // Values without the sentence flag are skipped and never get the POS flag.
        if ("true".equals(field.getMetadata(SentenceDetectionStage.HAS_SENTENCE))) {
          List<Annotation> annots = field.getAnnotations();
          List<Annotation> posAnnots = new ArrayList<>();
          for (Annotation annot : annots) {
            //create up a chunk try to tag it
            String sentence = field.getValue().toString().substring(annot.getStart(), annot.getEnd());
            //do the tokenizing again instead of always trying to track if we have annots on
            Span[] tokenSpans = ((Tokenizer) me).tokenizePos(sentence);
            String[] toks = new String[tokenSpans.length];
            for (int i = 0; i < tokenSpans.length; i++) {
              Span span = tokenSpans[i];
              toks[i] = span.getCoveredText(sentence).toString();
            }
            // tags[i] belongs to tokenSpans[i], which is what lets the loop below map each tag
            // back to its token offsets.
            String[] tags = tagger.tag(toks);
            if (tags != null && tags.length > 0) {
              for (int i = 0; i < tags.length; i++) {
                String posTag = tags[i];
                // Spans are stored field-relative: a token at 0-3 in a
                // sentence starting at 40 is stored as 40-43.
                posAnnots.add(new Annotation(POS_ANNOTATION_TYPE, annot.getStart() + tokenSpans[i].getStart(), annot.getStart() + tokenSpans[i].getEnd(), Collections.singletonMap(POS, posTag)));
              }
            }
          }
          // The flag is set even when no tags were produced, for example when the field has no
          // annotations. The new annotations are added only after every sentence is read, so none
          // of them is taken as a sentence in the loop above.
          field.addMetadata(HAS_POS, "true");
          field.addAnnotations(posAnnots);
        }
      }
    }
    return document;
  }

  @Override
  public Class<PartOfSpeechStageConfig> getStageConfigClass() {
    return PartOfSpeechStageConfig.class;
  }
}
