/*
 * Picks a Solr base URL from the live-node cache, re-reading the node list on each call and
 * returning null when no node is live.
 */
package com.ixsadex.apollo.solr.client;

import java.util.List;
import java.util.Random;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

class SolrLoadBalancer {
    private static final Logger logger = LoggerFactory.getLogger(SolrLoadBalancer.class);
    private SolrLiveNodesCache nodesCache;
    private String endpoint;

    SolrLoadBalancer(SolrLiveNodesCache cache) {
        this.nodesCache = cache;

    }

    /**
     * Sticky choice: keeps the last chosen endpoint while it is still live, and otherwise picks a
     * new random one and remembers it.
     */
    String getEndpoint(){

        List<String> nodes = nodesCache.getLiveNodes();
        if(nodes.size() == 0)
            return null;

        if(endpoint != null && nodes.contains(endpoint))
            return endpoint;

        endpoint = nodes.get(new Random().nextInt(nodes.size()));
        return endpoint;
    }

    /**
     * Unlike getEndpoint, this remembers nothing, so consecutive calls can return different nodes.
     */
    String getRandomEndpoint(){
        List<String> nodes = nodesCache.getLiveNodes();
        logger.trace("Live nodes = " + nodes.toString());
        if(nodes.size() == 0)
            return null;
        return nodes.get(new Random().nextInt(nodes.size()));

    }
}
