/*
 * Guice singleton cache of index stage configs kept under '/index-stages', read through the
 * injected Curator component.
 */
package com.ixsadex.apollo.pipeline.index;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.pipeline.StageConfigCache;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.io.IOException;

import javax.annotation.PreDestroy;

import shaded.org.codehaus.jackson.map.ObjectMapper;

@Singleton
@AutoBindSingleton
public class IndexStageConfigCache extends StageConfigCache {

  @Inject
  public IndexStageConfigCache(CuratorComponent curator, MetricRegistry metrics, ObjectMapper mapper) {
    // This literal equals IndexStageConfigStore.STORE_PATH, so the cache and the store share a
    // location.
    super("/index-stages", curator, metrics, mapper);
  }

  @Override
  @PreDestroy
  public void shutdown() throws IOException {
    super.shutdown();
  }

}
