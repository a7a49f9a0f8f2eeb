/*
 * Guice singleton store for index pipeline definitions under '/index-pipelines', backed by the
 * injected Curator component. All logic is inherited from PipelineStore.
 */
package com.ixsadex.apollo.pipeline.index;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.pipeline.PipelineStore;
import com.netflix.governator.annotations.AutoBindSingleton;

import shaded.org.codehaus.jackson.map.ObjectMapper;

@Singleton
@AutoBindSingleton
public class IndexPipelineStore extends PipelineStore {

  /**
   * Matches IndexPipelineCache.STORE_PATH. Changing one without the other puts them on different
   * paths.
   */
  public static final String STORE_PATH = "/index-pipelines";

  @Inject
  public IndexPipelineStore(CuratorComponent curator, MetricRegistry metrics, ObjectMapper mapper) {
    super(STORE_PATH, curator, metrics, mapper);
  }

}
