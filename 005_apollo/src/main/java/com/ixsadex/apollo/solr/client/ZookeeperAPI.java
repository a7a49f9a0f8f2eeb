/*
 * Sends a ZooKeeper servlet request for the cluster state znode and parses the JSON text stored in
 * that znode a second time into a map from collection name to shards and replicas. An absent or
 * blank znode gives a ClusterState with an empty, non-null collections map.
 */
package com.ixsadex.apollo.solr.client;

import com.codahale.metrics.MetricRegistry;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.codehaus.jackson.type.TypeReference;

/**
 * Reads /clusterstate.json through Solr's ZooKeeper servlet, for servers older than 4.8 that have
 * no CLUSTERSTATUS collections command. The nested classes are the cluster state model that
 * CLUSTERSTATUS answers with as well.
 */
public class ZookeeperAPI extends BaseSolrAPI {

  private static final String url = "/zookeeper";
  /**
   * The znode path, passed as the "path" query parameter.
   */
  private static final String CLUSTER_STATE_FILE = "/clusterstate.json";

  ZookeeperAPI(Client client, MetricRegistry metricRegistry, SolrLoadBalancer loadBalancer) {
    super(client, metricRegistry, loadBalancer);
  }

  public ClusterState getClusterState() throws SolrAPIException, IOException {
    MultivaluedMap<String, String> params = new MultivaluedMapImpl();
    // Without detail the servlet does not return the znode's data, which is the only part read
    // here.
    params.add("detail", "true");
    params.add("path", CLUSTER_STATE_FILE);
    ZnodeResponse resp = doGetRequest(url, params, ZnodeResponse.class);

    ClusterState state = new ClusterState();
    // A missing znode, missing data or whitespace-only data all give an empty map, so callers
    // never see a null collections field from this method.
    if (resp.znode == null || resp.znode.data == null || resp.znode.data.trim().isEmpty()) {
      state.collections = new HashMap<>();
    } else {
      // The znode's data is itself a JSON document held in a string, so it is parsed again with
      // its own mapper, e.g. {"c1":{"shards":{"shard1":{"replicas":{...}}}}}.
      state.collections = new ObjectMapper().readValue(resp.znode.data,
          new TypeReference<Map<String, CollectionInfo>>() {});
    }
    return state;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  private static class ZnodeResponse {
    public Znode znode;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  private static class Znode {
    public String data;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ClusterState {
    /**
     * Collection name to its shards.
     */
    public Map<String, CollectionInfo> collections;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class CollectionInfo {
    public Map<String, ShardInfo> shards;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ShardInfo {
    public Map<String, ReplicaInfo> replicas;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ReplicaInfo {
    public String state;
    /**
     * Solr writes these keys in snake case, so each one is mapped to a camel-case field.
     */
    @JsonProperty("base_url")
    public String baseUrl;
    @JsonProperty("node_name")
    public String nodeName;
  }
}
