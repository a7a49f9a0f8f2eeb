/*
 * Guice singleton cache of pipeline definitions rooted at the '/index-pipelines' path, read
 * through the injected Curator component.
 */
package com.ixsadex.apollo.pipeline.index;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.pipeline.PipelineCache;
import com.netflix.governator.annotations.AutoBindSingleton;

import shaded.org.codehaus.jackson.map.ObjectMapper;

@Singleton
@AutoBindSingleton
public class IndexPipelineCache extends PipelineCache {

  /**
   * Same value as IndexPipelineStore.STORE_PATH, so the cache and the store point at one location.
   */
  public static final String STORE_PATH = "/index-pipelines";

  @Inject
  public IndexPipelineCache(CuratorComponent curator, MetricRegistry metrics, ObjectMapper mapper) {
    super(STORE_PATH, curator, metrics, mapper);
  }

}
