/*
 * Binds the generic Camel pipeline to index work. Documents of type PipelineDocument travel in
 * IndexPipelineExchange and are processed by the injected set of IndexStage implementations.
 * Exchanges are serialized with a Jackson-based Camel data format built from the shared
 * ObjectMapper. init() runs when startup signals readiness through @WhenReady, and close() runs on
 * container teardown through @PreDestroy.
 */
package com.ixsadex.apollo.pipeline.index;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.AbstractCamelPipeline;
import com.ixsadex.apollo.pipeline.JacksonCamelDataFormat;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.Stage;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.startup.WhenReady;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.util.Set;

import javax.annotation.PreDestroy;

import org.apache.camel.spi.DataFormat;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Singleton
@AutoBindSingleton
public class IndexCamelPipeline extends AbstractCamelPipeline<PipelineDocument, IndexPipelineExchange, IndexStage<? extends StageConfig>> {
  private static final Logger LOG = LoggerFactory.getLogger(IndexCamelPipeline.class);

  /**
   * Fallback callback: reports and completions are only logged at debug level. An error is logged
   * and then rethrown, so the failure reaches the caller.
   */
  public static final StageCallback<PipelineDocument> DEFAULT_CALLBACK = new StageCallback<PipelineDocument>() {
    @Override
    public void report(PipelineDocument message, String status, Stage stage, PipelineContext context, StageConfig stageConfig) {
      LOG.debug("Stage "+stage+" reported: "+message);
    }

    @Override
    public void onComplete(PipelineDocument message, Stage stage, PipelineContext context, StageConfig stageConfig) {
      LOG.debug("Stage "+stage+" completed");
    }

    @Override
    public void onError(PipelineDocument message, Stage stage, PipelineContext context, StageConfig stageConfig, Exception e) throws Exception {
      LOG.error("Stage "+stage+" had an error", e);
      throw e;
    }
  };

  /**
   * IndexStage.getPipelineType returns this same constant, so stages and this pipeline report the
   * same type.
   */
  public static final String INDEX_PIPELINE_TYPE = "index";

  private final DataFormat dataFormat;

  @Inject
  public IndexCamelPipeline(Set<IndexStage<? extends StageConfig>> stages,
                            MetricRegistry globalMetricRegistry,
                            IndexStageConfigStore stageConfigStore,
                            ObjectMapper mapper)
  {
    super(mapper,
          stages,
          IndexPipelineExchange.class,
          globalMetricRegistry,
          stageConfigStore);

    // Created once per instance and returned by every getDataFormat call.
    dataFormat = new JacksonCamelDataFormat(mapper, IndexPipelineExchange.class);
  }

  @WhenReady
  public void whenPipelineIsReady(IndexStageConfigStore stageConfig) throws Exception {
    init();
  }

  @Override
  public String getPipelineType() {
    return INDEX_PIPELINE_TYPE;
  }

  @Override
  public DataFormat getDataFormat() {
    return dataFormat;
  }

  @Override
  @PreDestroy
  public void close() throws Exception {
    super.close();
  }
}
