/*
 * Seeds the stage config store and the pipeline store with defaults supplied by subclasses,
 * writing each item only when its id is not already stored, so stored versions are never
 * overwritten. init registers all stage configs before any pipeline. Store write failures are
 * logged and skipped, so one bad item does not stop the rest.
 */
package com.ixsadex.apollo.pipeline;

import com.ixsadex.apollo.component.ItemReadStore;
import com.ixsadex.apollo.component.ItemStoreException;
import com.ixsadex.apollo.pipeline.schema.validation.SchemaValidator;

import java.util.List;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public abstract class AbstractDefaultPipelineRegistrar {
  private final Logger LOG = LoggerFactory.getLogger(getClass());

  protected final StageConfigStore   stageStore;
  protected final PipelineStore      pipelineStore;
  protected final SchemaValidator    schemaValidator;

  public AbstractDefaultPipelineRegistrar(PipelineStore pipelineStore,
                                          StageConfigStore stageStore,
                                          ObjectMapper mapper) {
    this.pipelineStore = pipelineStore;
    this.stageStore = stageStore;

    schemaValidator = new SchemaValidator(mapper);
  }

  protected abstract List<? extends StageConfig> stageConfigsToRegister();

  protected abstract List<Pipeline> pipelinesToRegister();

  /**
   * initializes register pipeline and stage configs by checking if name is present in svc store
   * and then inserting record into store
   */
  public void init() {
    // register stage configs
    for (StageConfig stageConfig : stageConfigsToRegister()) {
      registerStageConfigIfNecessary(stageConfig);
    }

    // register pipelines
    for (Pipeline pipeline : pipelinesToRegister()) {
      registerPipelineIfNecessary(pipeline);
    }
  }


  protected void registerStageConfigIfNecessary(StageConfig newConfig) {
    try {
      // A config without an id is skipped without a log line.
      if (newConfig.getId().isPresent()) {
        ItemReadStore.ItemAndVersion<StageConfig> solrStage = stageStore.getItem(newConfig.getId().get());

        if (!solrStage.isPresent()) {
          // 0 is passed as the version of a newly seeded item.
          stageStore.putItem(newConfig.getId().get(), newConfig, 0);
        }
      }
    } catch (ItemStoreException e) {
      LOG.warn("Could not create an instance of stage '" + newConfig + "':", e);
    }
  }

  protected void registerPipelineIfNecessary(Pipeline pipeline) {
    // A pipeline already in the store is kept as stored, even if its default definition has
    // changed.
    if (!pipelineStore.getItem(pipeline.getId()).isPresent()) {
      try {
        pipelineStore.putItem(pipeline.getId(), pipeline, 0);
      } catch (ItemStoreException e) {
        LOG.warn("Could not create the '" + pipeline.getId() + "' pipeline", e);
      }
    }
  }

  /**
   * Turns any failure building a default config into an unchecked exception, so subclasses can
   * call it while building their lists.
   */
  protected StageConfig unsafeNewDefaultStageConfig(Class<? extends StageConfig> clazz) {
    try {
      return schemaValidator.newDefaultStageConfig(clazz);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
