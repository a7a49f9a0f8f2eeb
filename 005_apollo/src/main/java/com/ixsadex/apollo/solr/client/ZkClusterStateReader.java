/*
 * Keeps an in-memory copy of the cluster state stored as JSON at /clusterstate.json in ZooKeeper.
 * A Curator NodeCache watches that node, and its listener reparses the node into a map from
 * collection name to collection info on each change. Callers read the latest parsed snapshot, and
 * close stops the cache.
 */
package com.ixsadex.apollo.solr.client;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.NodeCacheListener;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.codehaus.jackson.type.TypeReference;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class ZkClusterStateReader implements Closeable {
  private static final Logger LOG = LoggerFactory.getLogger(ZkClusterStateReader.class);

  private static final String CLUSTER_STATE_FILE = "/clusterstate.json";

  private final NodeCache cache;
  /**
   * The snapshot is replaced as a whole, never changed in place, and is volatile so a reader on
   * another thread sees the one the listener stored last.
   */
  private volatile ZookeeperAPI.ClusterState clusterState;

  public ZkClusterStateReader(CuratorFramework curator) throws Exception {
    cache = new NodeCache(curator, CLUSTER_STATE_FILE);

    NodeCacheListener listener = new NodeCacheListener() {
      @Override
      public void nodeChanged() throws Exception {
        LOG.debug("/clusterstate.json Zk node has changed, reloading cache");
        ChildData data = cache.getCurrentData();
        // A missing node yields an empty collections map, so after construction the state is never
        // null.
        byte[] bytes = (data != null) ? data.getData() : null;
        ZookeeperAPI.ClusterState res = new ZookeeperAPI.ClusterState();
        if (bytes != null) {
          ObjectMapper mapper = new ObjectMapper();

          res.collections = mapper.readValue(bytes, new TypeReference<Map<String, ZookeeperAPI.CollectionInfo>>() {
          });
        } else {
          res.collections = new HashMap<>();
        }
        clusterState = res;
      }
    };

    cache.getListenable().addListener(listener);
    cache.start(true);

    // Called directly so that clusterState is filled before the constructor returns, rather than
    // waiting for a change event.
    listener.nodeChanged();
  }

  @Override
  public void close() throws IOException {
    cache.close();
  }

  public ZookeeperAPI.ClusterState getClusterState() {
    return clusterState;
  }

}
