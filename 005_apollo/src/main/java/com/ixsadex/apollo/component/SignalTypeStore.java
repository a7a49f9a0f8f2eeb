/*
 * Provides the singleton ItemStore for SignalType items, rooted at "/signal-types", reading and
 * writing each item as JSON through Jackson.
 */
package com.ixsadex.apollo.component;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.models.SignalType;
import com.ixsadex.apollo.store.ItemReaders;
import com.ixsadex.apollo.store.ItemWriters;
import com.netflix.governator.annotations.AutoBindSingleton;

import shaded.org.codehaus.jackson.map.ObjectMapper;

@Singleton
@AutoBindSingleton
public class SignalTypeStore extends ItemStore<SignalType> {

  public static final String STORE_PATH = "/signal-types";

  @Inject
  public SignalTypeStore(CuratorComponent curator, MetricRegistry metricRegistry, ObjectMapper mapper) {
    // Reader and writer share the injected ObjectMapper, so items round-trip with one Jackson
    // configuration.
    super(curator, metricRegistry, STORE_PATH, ItemReaders.newJacksonReader(mapper, SignalType.class),
        ItemWriters.newJacksonWriter(mapper, SignalType.class));
  }
}
