package com.ixsadex.apollo.service.messaging;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.models.MessageServiceConfiguration;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.component.ItemStore;
import com.ixsadex.apollo.store.ItemReaders;
import com.ixsadex.apollo.store.ItemWriters;
import com.netflix.governator.annotations.AutoBindSingleton;

import shaded.org.codehaus.jackson.map.ObjectMapper;

/**
 * Settings of the messaging service, one item per message type ("smtp", "slack") under
 * /messaging/services, read and written as JSON typed by their "type" property.
 */
@Singleton
@AutoBindSingleton
public class MessageServiceConfigurationStore extends ItemStore<MessageServiceConfiguration> {

  public static final String STORE_PATH = "/messaging/services";

  @Inject
  public MessageServiceConfigurationStore(CuratorComponent curator, MetricRegistry metricRegistry, ObjectMapper mapper) {
    super(curator, metricRegistry, STORE_PATH, ItemReaders.newJacksonReader(mapper, MessageServiceConfiguration.class),
        ItemWriters.newJacksonWriter(mapper, MessageServiceConfiguration.class));
  }
}
