/*
 * Mirrors the children of /live_nodes in ZooKeeper with a Curator PathChildrenCache and turns each
 * child's name into a Solr base URL. The constructor starts the cache in BUILD_INITIAL_CACHE mode,
 * so nodes that already exist are loaded before construction returns. getLiveNodes then reads the
 * local copy on every call. close stops the cache but leaves the curator open for its owner.
 */
package com.ixsadex.apollo.solr.client;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.apache.curator.retry.ExponentialBackoffRetry;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class SolrLiveNodesCache implements Closeable {
  private static final Logger LOG = LoggerFactory.getLogger(SolrLiveNodesCache.class);

  public static final String ZK_LIVE_NODES_ZNODE = "/live_nodes";

  private final PathChildrenCache pathCache;

  private final String urlScheme;

  SolrLiveNodesCache(CuratorFramework curator, String urlScheme) throws Exception {
    this.urlScheme = urlScheme;
    this.pathCache = new PathChildrenCache(curator, ZK_LIVE_NODES_ZNODE, true);
    this.pathCache.start(PathChildrenCache.StartMode.BUILD_INITIAL_CACHE);
  }

  @Override
  public void close() throws IOException {
    pathCache.close();
  }

  public List<String> getLiveNodes() {
    List<String> result = new ArrayList<>();
    for (ChildData child : pathCache.getCurrentData()) {
      String liveNode = child.getPath().replace(ZK_LIVE_NODES_ZNODE + "/", "");

      // replace the first _ with a / to get the base URL
      int splitPointBetweenHostPortAndContext = liveNode.indexOf("_");
      try {
        result.add(urlScheme + "://" + liveNode.substring(0,
            splitPointBetweenHostPortAndContext) +
            "/" +
            URLDecoder.decode(liveNode, "UTF-8").substring(splitPointBetweenHostPortAndContext+1));
      } catch (UnsupportedEncodingException e) {
        // A node whose name cannot be decoded is logged and left out, and the remaining nodes are
        // still returned.
        LOG.warn("Could not decode SolrCloud node address from ZNode's name", e);
      }
    }
    return result;
  }

  public static void main(String[] args) throws Exception {
    CuratorFramework curator = CuratorFrameworkFactory.newClient(
        "localhost:9888", new ExponentialBackoffRetry(1000, 3));
    curator.start();

    SolrLiveNodesCache solrLiveNodesCache = new SolrLiveNodesCache(curator, "http");
    try {
      System.err.println(solrLiveNodesCache.getLiveNodes());
    } finally {
      solrLiveNodesCache.close();
    }
  }
}
