/*
 * Registers one index pipeline, 'system_metrics.pipeline', made of a single Solr indexing stage,
 * and no standalone stage configs.
 */
package com.ixsadex.apollo.pipeline.index;

import com.google.inject.Inject;
import com.ixsadex.apollo.pipeline.Pipeline;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.index.config.route.SolrIndexStageConfig;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import shaded.org.codehaus.jackson.map.ObjectMapper;

@AutoBindSingleton
public class DefaultMetricPipelineRegistrar extends AbstractIndexPipelineRegistrar {

  @Inject
  public DefaultMetricPipelineRegistrar(IndexPipelineStore pipelineStore,
      IndexStageConfigStore stageStore, ObjectMapper mapper) {
    super(pipelineStore, stageStore, mapper);
  }

  @Override
  protected List<? extends StageConfig> stageConfigsToRegister() {
    return Collections.emptyList();
  }

  @Override
  protected List<Pipeline> pipelinesToRegister() {
    // Creates a new Pipeline and stage config on every call, unlike DefaultIndexPipelineRegistrar,
    // which builds its pipelines once in the constructor.
    return Arrays.asList(new Pipeline("system_metrics.pipeline",
        Arrays.asList(unsafeNewDefaultStageConfig(SolrIndexStageConfig.class))));
  }

}
