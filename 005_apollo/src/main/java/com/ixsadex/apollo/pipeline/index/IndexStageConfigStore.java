/*
 * Guice singleton store for index stage configs under '/index-stages', backed by the injected
 * Curator component. All behaviour is inherited from StageConfigStore.
 */
package com.ixsadex.apollo.pipeline.index;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.pipeline.StageConfigStore;
import com.netflix.governator.annotations.AutoBindSingleton;

import shaded.org.codehaus.jackson.map.ObjectMapper;

@Singleton
@AutoBindSingleton
public class IndexStageConfigStore extends StageConfigStore {

  /**
   * IndexStageConfigCache uses this same path, written as a string literal.
   */
  public static final String STORE_PATH = "/index-stages";

  @Inject
  public IndexStageConfigStore(CuratorComponent curator, MetricRegistry metrics, ObjectMapper mapper) {
    super(STORE_PATH, curator, metrics, mapper);
  }

}
