/*
 * Store for Schedule items under /schedules. It hands the base ItemStore a Jackson reader and
 * writer for Schedule, both built from the injected mapper, and adds no behaviour of its own.
 */
package com.ixsadex.apollo.service.scheduler;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.models.Schedule;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.component.ItemStore;
import com.ixsadex.apollo.store.ItemReaders;
import com.ixsadex.apollo.store.ItemWriters;
import com.netflix.governator.annotations.AutoBindSingleton;

import shaded.org.codehaus.jackson.map.ObjectMapper;

/**
 * Schedules of the scheduler service, stored as JSON under /schedules.
 */
@Singleton
@AutoBindSingleton
public class ScheduleStore extends ItemStore<Schedule> {

  public static final String STORE_PATH = "/schedules";

  @Inject
  public ScheduleStore(CuratorComponent curator, MetricRegistry metricRegistry, ObjectMapper mapper) {
    // Reader and writer share the injected mapper, so schedules are read back with the same
    // settings they were written with.
    super(curator, metricRegistry, STORE_PATH, ItemReaders.newJacksonReader(mapper, Schedule.class),
        ItemWriters.newJacksonWriter(mapper, Schedule.class));
  }
}
