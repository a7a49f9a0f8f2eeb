package com.ixsadex.apollo.pipeline.index.stages;

import com.codahale.metrics.MetricRegistry;
import com.google.common.collect.Lists;
import com.ixsadex.apollo.common.jackson.ObjectMapperFactory;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.Pipeline;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.index.IndexCamelPipeline;
import com.ixsadex.apollo.pipeline.index.IndexPipelineExchange;
import com.ixsadex.apollo.pipeline.index.IndexStage;
import com.ixsadex.apollo.pipeline.schema.validation.RESTValidationError;
import com.ixsadex.apollo.pipeline.schema.validation.SchemaValidator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;

import shaded.org.codehaus.jackson.map.ObjectMapper;

/**
 * Runs documents through an IndexCamelPipeline whose stages are configured from JSON, as a
 * stored pipeline definition is: each stage config is read by its "type" and checked against its
 * schema, and the pipeline goes through its stored JSON form.
 */
public abstract class StagePipelineTestBase {

  protected final ObjectMapper mapper = ObjectMapperFactory.create();
  protected final MetricRegistry metrics = new MetricRegistry();
  protected final SchemaValidator validator = new SchemaValidator(mapper);
  protected IndexCamelPipeline camel;
  /** The context of the last run. */
  protected PipelineContext context;
  /** Request properties added to the context of each run, besides the collection. */
  protected final Map<String, Object> requestProperties = new HashMap<String, Object>();
  private int pipelines = 0;

  protected void start(IndexStage<? extends StageConfig>... stages) throws Exception {
    Set<IndexStage<? extends StageConfig>> set = new HashSet<IndexStage<? extends StageConfig>>(Arrays.asList(stages));
    camel = new IndexCamelPipeline(set, metrics, null, mapper);
    camel.init();
  }

  @After
  public void stop() throws Exception {
    if (camel != null) camel.close();
  }

  /** A stage config from its JSON, refused (with an exception) as the REST API would refuse it. */
  protected StageConfig config(String json) throws Exception {
    StageConfig config = mapper.readValue(json, StageConfig.class);
    try {
      validator.validateStageConfig(config);
    } catch (RESTValidationError e) {
      throw new IllegalArgumentException("invalid config " + json + ": " + e.getErrorMessage(), e);
    }
    return config;
  }

  protected boolean refused(String json) {
    try {
      config(json);
      return false;
    } catch (Exception e) {
      return true;
    }
  }

  protected List<PipelineDocument> run(List<String> stageJson, PipelineDocument... docs) throws Exception {
    StageConfig[] configs = new StageConfig[stageJson.size()];
    for (int i = 0; i < configs.length; i++) {
      configs[i] = config(stageJson.get(i));
    }
    // stored pipelines are written as JSON and read back before they run
    Pipeline pipeline = mapper.readValue(mapper.writeValueAsString(
        new Pipeline("p" + (++pipelines), Arrays.asList(configs))), Pipeline.class);
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("collection", "c1");
    params.putAll(requestProperties);
    camel.ensurePipeline(pipeline);
    IndexPipelineExchange ex = new IndexPipelineExchange(IndexCamelPipeline.DEFAULT_CALLBACK, metrics);
    ex.getContext().setProperties(params);
    for (PipelineDocument doc : docs) ex.write(doc);
    IndexPipelineExchange out = camel.sendToPipeline(pipeline, ex, params);
    context = out.getContext();
    return Lists.newArrayList(out);
  }

  protected List<PipelineDocument> run(String stageJson, PipelineDocument... docs) throws Exception {
    return run(Arrays.asList(stageJson), docs);
  }

  protected static PipelineDocument doc(String id, Object... fieldsAndValues) {
    PipelineDocument doc = new PipelineDocument(id);
    for (int i = 0; i + 1 < fieldsAndValues.length; i += 2) {
      doc.addField((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
    }
    return doc;
  }

  /** JSON with ' for " so configs read easily in Java strings. */
  protected static String json(String text) {
    return text.replace('\'', '"');
  }
}
