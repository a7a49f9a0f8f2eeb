/*
 * Keeps a Curator PathChildrenCache of the children of /live_nodes and turns their names into HTTP
 * base URLs of live Solr nodes. The constructor starts the cache with BUILD_INITIAL_CACHE, so
 * existing nodes are loaded before it returns, and close stops the cache. getLiveNodes rebuilds
 * the list on each call from the cache's current snapshot. main is a manual check that prints the
 * nodes seen through a local ZooKeeper.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolrLiveNodesCache implements Closeable {

    private static final Logger LOG = LoggerFactory.getLogger(SolrLiveNodesCache.class);

    public static final String ZK_LIVE_NODES_ZNODE = "/live_nodes";

    private final PathChildrenCache pathCache;

    SolrLiveNodesCache(CuratorFramework curator) throws Exception {
        // The true flag makes the cache keep each child's data as well as its path.
        pathCache = new PathChildrenCache(curator, ZK_LIVE_NODES_ZNODE, true);
        pathCache.start(PathChildrenCache.StartMode.BUILD_INITIAL_CACHE);
    }

    @Override
    public void close() throws IOException {
        pathCache.close();
    }


    public List<String> getLiveNodes() {
        List<String> result = new ArrayList<>();
        for (ChildData child : pathCache.getCurrentData()) {
            // Strips the parent path, leaving only the node name.
            String liveNode = child.getPath().replace(ZK_LIVE_NODES_ZNODE + "/", "");

            // node name has the form host:port_context
            int splitPointBetweenHostPortAndContext = liveNode.indexOf("_");
            try {
                result.add("http://" + liveNode.substring(0, splitPointBetweenHostPortAndContext)
                        + "/" + URLDecoder.decode(liveNode, "UTF-8").substring(splitPointBetweenHostPortAndContext+1));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this path should not be reached; if
                // it were, that node would be left out of the result.
                LOG.warn("Could not decode SolrCloud node address from ZNode's name", e);
            }
        }
        return result;
    }

    public static void main(String[] args) throws Exception {
        // Connects to ZooKeeper at localhost:9888 with the same backoff settings as
        // SolrCloudClient.
        CuratorFramework curator = CuratorFrameworkFactory.newClient("localhost:9888", new ExponentialBackoffRetry(1000, 3));
        curator.start();
        SolrLiveNodesCache solrLiveNodesCache = new SolrLiveNodesCache(curator);
        try {
            System.err.println(solrLiveNodesCache.getLiveNodes());
        } finally {
            solrLiveNodesCache.close();
        }
    }




}
