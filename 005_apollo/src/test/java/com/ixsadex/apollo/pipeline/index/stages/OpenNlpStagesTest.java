/*
 * Trains small OpenNLP sentence, tokenizer, part-of-speech and person-name models once for the
 * class from a handful of tagged sentences, and serialises each to a temporary file. The tests
 * refer to those files by path in their JSON stage configs. Each test starts the
 * sentence-detection, part-of-speech and extractor stages over one shared model cache. The tests
 * check sentence and POS annotations, extracted person names, a missing model file failing at run
 * time, and configs that lack model locations being refused.
 */
package com.ixsadex.apollo.pipeline.index.stages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsadex.apollo.common.pipeline.Annotation;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.component.ResourceLoader;
import com.ixsadex.apollo.pipeline.index.stages.extract.OpenNlpExtractorStage;
import com.ixsadex.apollo.pipeline.index.stages.extract.OpenNlpModelCache;
import com.ixsadex.apollo.pipeline.index.stages.nlp.PartOfSpeechStage;
import com.ixsadex.apollo.pipeline.index.stages.nlp.SentenceDetectionStage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import opennlp.tools.namefind.NameFinderME;
import opennlp.tools.namefind.NameSample;
import opennlp.tools.namefind.TokenNameFinderFactory;
import opennlp.tools.postag.POSSample;
import opennlp.tools.postag.POSTaggerFactory;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.sentdetect.SentenceDetectorFactory;
import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceSample;
import opennlp.tools.tokenize.TokenSample;
import opennlp.tools.tokenize.TokenizerFactory;
import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.util.ObjectStreamUtils;
import opennlp.tools.util.Span;
import opennlp.tools.util.TrainingParameters;
import opennlp.tools.util.model.BaseModel;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The models are trained here, small, with OpenNLP's own trainers on a few tagged sentences.
 */
public class OpenNlpStagesTest extends StagePipelineTestBase {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Each row alternates word and tag: even indices hold tokens and odd indices hold their POS
   * tags, so a 10-element row is a 5-token sentence.
   */
  private static final String[][] SENTENCES = {
      {"John", "NNP", "lives", "VBZ", "in", "IN", "Paris", "NNP", ".", "."},
      {"Mary", "NNP", "works", "VBZ", "in", "IN", "London", "NNP", ".", "."},
      {"The", "DT", "cat", "NN", "sleeps", "VBZ", ".", "."},
      {"The", "DT", "dog", "NN", "runs", "VBZ", ".", "."},
      {"Peter", "NNP", "visits", "VBZ", "Rome", "NNP", ".", "."},
      {"Dr.", "NNP", "Smith", "NNP", "runs", "VBZ", ".", "."}};
  /**
   * Tokens tagged as person for the name finder; "Smith" is not among them.
   */
  private static final String[] PEOPLE = {"John", "Mary", "Peter"};

  /**
   * Absolute paths of the serialised model files, set by trainModels.
   */
  private static String sentenceModel, tokenModel, posModel, personModel;

  @BeforeClass
  public static void trainModels() throws Exception {
    TrainingParameters params = TrainingParameters.defaultParams();
    // A cutoff of 0 keeps features seen only once, which this tiny training set needs.
    params.put(TrainingParameters.CUTOFF_PARAM, "0");
    params.put(TrainingParameters.ITERATIONS_PARAM, "60");

    List<SentenceSample> sentences = new ArrayList<SentenceSample>();
    List<TokenSample> tokens = new ArrayList<TokenSample>();
    List<POSSample> tags = new ArrayList<POSSample>();
    List<NameSample> names = new ArrayList<NameSample>();
    StringBuilder text = new StringBuilder();
    List<Span> sentenceSpans = new ArrayList<Span>();
    for (String[] s : SENTENCES) {
      // Half the row length gives the token count, e.g. 10 entries give 5 words.
      String[] words = new String[s.length / 2];
      String[] pos = new String[s.length / 2];
      StringBuilder sentence = new StringBuilder();
      List<Span> tokenSpans = new ArrayList<Span>();
      for (int i = 0; i < words.length; i++) {
        words[i] = s[2 * i];
        pos[i] = s[2 * i + 1];
        // A space goes before every token except the first and ".", so the period sits against the
        // previous word as in real text.
        if (i > 0 && !".".equals(words[i])) sentence.append(' ');
        // The span is taken before appending: in "John lives in Paris." the token Paris gets 14-19
        // and the period 19-20.
        tokenSpans.add(new Span(sentence.length(), sentence.length() + words[i].length()));
        sentence.append(words[i]);
      }
      tokens.add(new TokenSample(sentence.toString(), tokenSpans.toArray(new Span[0])));
      tags.add(new POSSample(words, pos));
      List<Span> people = new ArrayList<Span>();
      for (int i = 0; i < words.length; i++) {
        // Name spans count tokens, not characters: [i, i+1) marks the single token at i as a
        // person.
        if (Arrays.asList(PEOPLE).contains(words[i])) people.add(new Span(i, i + 1, "person"));
      }
      names.add(new NameSample(words, people.toArray(new Span[0]), false));
      // Sentences are joined by single spaces, and each sentence span is recorded in the offsets
      // of the joined text.
      if (text.length() > 0) text.append(' ');
      sentenceSpans.add(new Span(text.length(), text.length() + sentence.length()));
      text.append(sentence);
    }
    // The same multi-sentence sample is added five times, giving the sentence trainer five
    // identical training events.
    for (int i = 0; i < 5; i++) {
      sentences.add(new SentenceSample(text.toString(), sentenceSpans.toArray(new Span[0])));
    }

    // useTokenEnd is true; with no abbreviation dictionary and null end characters, the factory's
    // defaults apply.
    sentenceModel = save(SentenceDetectorME.train("en", ObjectStreamUtils.createObjectStream(sentences),
        new SentenceDetectorFactory("en", true, null, null), params));
    // No abbreviation dictionary, and the alphanumeric optimisation is off.
    tokenModel = save(TokenizerME.train(ObjectStreamUtils.createObjectStream(tokens),
        new TokenizerFactory("en", null, false, null), params));
    posModel = save(POSTaggerME.train("en", ObjectStreamUtils.createObjectStream(tags), params, new POSTaggerFactory()));
    personModel = save(NameFinderME.train("en", "person", ObjectStreamUtils.createObjectStream(names), params,
        new TokenNameFinderFactory()));
  }

  /**
   * Serialises the model to a new temporary file, closing the stream even if serialisation fails.
   */
  private static String save(BaseModel model) throws Exception {
    File f = tmp.newFile();
    OutputStream os = new FileOutputStream(f);
    try {
      model.serialize(os);
    } finally {
      os.close();
    }
    // The path uses forward slashes so it can be embedded in a JSON string.
    return f.getAbsolutePath().replace('\\', '/');
  }

  private void startStages() throws Exception {
    // One cache is shared by all three stages, which load their models through it.
    OpenNlpModelCache models = new OpenNlpModelCache(new ResourceLoader());
    start(new SentenceDetectionStage(models), new PartOfSpeechStage(models), new OpenNlpExtractorStage(models));
  }

  @Test
  public void sentencesAndPartsOfSpeechAreAnnotated() throws Exception {
    startStages();
    List<String> stages = Arrays.asList(
        json("{'type':'sentence-detector','source':['text'],'sentenceModelLocation':'" + sentenceModel + "'}"),
        json("{'type':'part-of-speech','source':['text'],'posModelLocation':'" + posModel
            + "','tokenizerModelLocation':'" + tokenModel + "'}"));

    // The text has two sentences: "The cat sleeps." is 15 characters, then a space, then "The dog
    // runs." spans 16-29.
    List<PipelineDocument> out = run(stages, doc("d", "text", "The cat sleeps. The dog runs."));

    PipelineField text = out.get(0).getFirstField("text");
    // The part-of-speech stage marks the field it tagged with POS metadata.
    assertEquals("true", text.getMetadata("POS"));
    List<String> eos = new ArrayList<String>();
    List<String> pos = new ArrayList<String>();
    for (Annotation a : text.getAnnotations()) {
      if ("EOS".equals(a.getType())) eos.add(a.getStart() + "-" + a.getEnd());
      if ("POS".equals(a.getType())) pos.add(String.valueOf(a.getAttributes().get("pos")));
    }
    assertEquals(Arrays.asList("0-15", "16-29"), eos);
    // One tag per token, in text order, including the tokenised periods.
    assertEquals(Arrays.asList("DT", "NN", "VBZ", ".", "DT", "NN", "VBZ", "."), pos);
  }

  @Test
  public void namedEntitiesAreExtracted() throws Exception {
    startStages();
    List<PipelineDocument> out = run(json("{'type':'nlp-extractor','rules':[{'source':['text'],'target':'people_ss',"
        + "'entityTypeMap':{'person':'" + personModel + "'},'sentenceModelLocation':'" + sentenceModel
        + "','tokenizerModelLocation':'" + tokenModel + "'}]}"), doc("d", "text", "Mary works in London."));

    // London is not in the person training data, so only Mary is extracted.
    assertEquals(Arrays.<Object>asList("Mary"), out.get(0).getFieldValues("people_ss"));
  }

  @Test
  public void aMissingModelFailsTheDocumentAndBadConfigsAreRefused() throws Exception {
    startStages();
    // The path passes the schema check, so the failure appears only when the model is loaded
    // during the run.
    try {
      run(json("{'type':'sentence-detector','source':['text'],'sentenceModelLocation':'/no/such/model.bin'}"),
          doc("d", "text", "Hello."));
      throw new AssertionError("a missing model must fail");
    } catch (OpenNlpModelCache.OpenNlpModelException expected) {
      assertTrue(expected.getMessage().contains("/no/such/model.bin"));
    }
    // Configs that omit a required model location are refused at validation time.
    assertTrue(refused(json("{'type':'sentence-detector','source':['text']}")));
    assertTrue(refused(json("{'type':'part-of-speech','source':['text'],'posModelLocation':'x'}")));
    assertTrue(refused(json("{'type':'nlp-extractor','rules':[{'source':['text'],'target':'t'}]}")));
  }
}
