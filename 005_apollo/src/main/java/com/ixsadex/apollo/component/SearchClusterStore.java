/*
 * Persists search cluster records through the generic item store under the /search-clusters path.
 * Jackson readers and writers built from the injected mapper convert each SearchCluster to and
 * from JSON. SearchClusterComponent reads these records by cluster id through getItem.
 */
package com.ixsadex.apollo.component;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.models.SearchCluster;
import com.ixsadex.apollo.store.ItemReaders;
import com.ixsadex.apollo.store.ItemWriters;
import com.netflix.governator.annotations.AutoBindSingleton;

import shaded.org.codehaus.jackson.map.ObjectMapper;

@Singleton
@AutoBindSingleton
public class SearchClusterStore extends ItemStore<SearchCluster> {
  public static final String STORE_PATH = "/search-clusters";

  @Inject
  public SearchClusterStore(CuratorComponent curator, MetricRegistry metricRegistry, ObjectMapper mapper) {
    super(curator, metricRegistry, STORE_PATH,
        ItemReaders.newJacksonReader(mapper, SearchCluster.class),
        ItemWriters.newJacksonWriter(mapper, SearchCluster.class));
  }

}
