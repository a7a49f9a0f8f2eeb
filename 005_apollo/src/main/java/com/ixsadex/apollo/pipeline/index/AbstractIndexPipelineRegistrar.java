/*
 * Base for index-side pipeline registrars. It passes the stores and mapper to the shared default
 * registrar and ties its init() to startup readiness.
 */
package com.ixsadex.apollo.pipeline.index;

import com.ixsadex.apollo.pipeline.AbstractDefaultPipelineRegistrar;
import com.ixsadex.apollo.pipeline.PipelineStore;
import com.ixsadex.apollo.pipeline.StageConfigStore;
import com.ixsadex.apollo.startup.WhenReady;

import shaded.org.codehaus.jackson.map.ObjectMapper;

public abstract class AbstractIndexPipelineRegistrar extends AbstractDefaultPipelineRegistrar {

  public AbstractIndexPipelineRegistrar(
      PipelineStore pipelineStore, StageConfigStore stageStore, ObjectMapper mapper) {
    super(pipelineStore, stageStore, mapper);
  }

  @WhenReady
  public void init(IndexStageConfigStore stageConfigStore, IndexPipelineStore pipelineStore) {
    init();
  }

}
