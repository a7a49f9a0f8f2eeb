/*
 * Builds ZooKeeper-backed stores that map job ids to string values, one node per job type, with
 * values serialized to and from JSON by Jackson. init has to run when startup signals readiness
 * before any store is created, because the Curator client is assigned only there.
 */
package com.ixsadex.apollo.service.stateful;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.component.ItemReadStore;
import com.ixsadex.apollo.component.ItemStore;
import com.ixsadex.apollo.startup.WhenReady;
import com.ixsadex.apollo.store.ItemReaders;
import com.ixsadex.apollo.store.ItemWriters;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.utils.ZKPaths;
import org.apache.zookeeper.CreateMode;

import shaded.org.codehaus.jackson.map.ObjectMapper;

@Singleton
public class StatefulJobStoreFactory {

  protected final ObjectMapper mapper;
  protected final MetricRegistry metricRegistry;
  /**
   * Not final, because it is null until init assigns it.
   */
  protected CuratorFramework curatorFramework;

  @Inject
  public StatefulJobStoreFactory(ObjectMapper mapper, MetricRegistry metricRegistry){
    this.mapper = mapper;
    this.metricRegistry = metricRegistry;
  }

  @WhenReady
  public void init(CuratorComponent curatorComponent){
    this.curatorFramework = curatorComponent.get();
  }

  public ItemStore<String> createJobStore(String jobType, boolean persistent) {
    // ZKPaths.makePath yields an absolute path, e.g. job type export gives /stateful-jobs/export.
    String storePath = ZKPaths.makePath("stateful-jobs", jobType);
    // Ephemeral ZooKeeper nodes are removed when the creating session ends, while persistent ones
    // remain.
    CreateMode createMode = persistent ? CreateMode.PERSISTENT : CreateMode.EPHEMERAL;
    return new ItemStore<>(curatorFramework,
        metricRegistry,
        storePath,
        ItemReaders.newJacksonReader(mapper, String.class),
        ItemWriters.newJacksonWriter(mapper, String.class),
        createMode);
  }

  public ItemReadStore<String>  createJobReadStore(String jobType) {
    // Creates a non-persistent ItemStore and exposes it only through the read interface.
    return createJobStore(jobType, false);
  }
}
