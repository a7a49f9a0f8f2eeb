/*
 * Client for Solr's collections admin endpoint, built on BaseSolrAPI's GET path. Each public
 * method builds a parameter map with an action name and sends it through doGetRequest to
 * /admin/collections. The JSON reply is mapped onto one of the small private response classes.
 * Create, reload and delete go through collectionCommand, which turns a non-zero header status or
 * a failure section into SolrAPIException. List and cluster-status calls return fields of their
 * reply without that check.
 */
package com.ixsadex.apollo.solr.client;

import com.codahale.metrics.MetricRegistry;
import com.ixsadex.apollo.solr.client.models.ResponseHeader;
import com.ixsadex.apollo.solr.client.models.SolrError;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

import shaded.org.codehaus.jackson.annotate.JsonAnyGetter;
import shaded.org.codehaus.jackson.annotate.JsonAnySetter;
import shaded.org.codehaus.jackson.annotate.JsonIgnore;
import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.codehaus.jackson.map.annotate.JsonSerialize;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class CollectionsAPI extends BaseSolrAPI {

  /**
   * A path relative to the resolved Solr base URI; doRequest appends it directly.
   */
  private static final String url = "/admin/collections";
  private static final Logger LOG = LoggerFactory.getLogger(CollectionsAPI.class);


  CollectionsAPI(Client client, MetricRegistry metricRegistry, String baseUri) {
    super(client, metricRegistry, baseUri);
  }

  CollectionsAPI(Client client, MetricRegistry metricRegistry, SolrLoadBalancer loadBalancer) {
    super(client, metricRegistry, loadBalancer);
  }


  /**
   * NON_EMPTY drops null and empty fields when the command is converted to a map, so only fields
   * that were set become request parameters.
   */
  @JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
  public static class CreateCollectionCmd {
    public String name;
    public Integer numShards;
    public Integer replicationFactor;
    @JsonProperty("collection.configName")
    public String collectionConfigName;


    /**
     * JsonIgnore keeps the map from appearing as a nested field. The JsonAnyGetter below spreads
     * its entries as top-level keys instead, which lets callers pass any extra CREATE parameter.
     */
    @JsonIgnore
    public Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnySetter
    public void addAdditionalProperty(String key, Object value) {
      additionalProperties.put(key, value);
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
      return additionalProperties;
    }

    public CreateCollectionCmd() {
      this(null, null);
    }

    public CreateCollectionCmd(String name, Integer numShards) {
      this(name, numShards, null);
    }

    public CreateCollectionCmd(String name, Integer numShards, Integer replicationFactor) {
      this.name = name;
      this.numShards = numShards;
      this.replicationFactor =  replicationFactor;
    }

    public CreateCollectionCmd(CreateCollectionCmd other) {
      this.name = other.name;
      this.numShards = other.numShards;
      this.replicationFactor = other.replicationFactor;
      this.collectionConfigName = other.collectionConfigName;
      // The extra-properties map is copied, so adding keys to the copy doesn't change the source;
      // the values themselves are shared.
      this.additionalProperties = new HashMap<String, Object>(other.additionalProperties);
    }

  }

  @SuppressWarnings("unchecked")
  public void createCollection(CreateCollectionCmd cmd) throws SolrAPIException, IOException {

    MultivaluedMap<String, String> map = new MultivaluedMapImpl();
    map.add("wt", "json");
    map.add("action", "CREATE");

    ObjectMapper mapper = new ObjectMapper();
    // Example: new CreateCollectionCmd("logs", 2) converts to {name=logs, numShards=2}, so the
    // request carries wt, action=CREATE, name and numShards. collectionConfigName goes out under
    // the key collection.configName.
    Map<String, Object> params = mapper.convertValue(cmd, Map.class);
    for (Map.Entry<String, Object> entry : params.entrySet()) {
      // Every value is sent as its toString form; numbers become their decimal text.
      map.add(entry.getKey(), entry.getValue().toString());
    }
    LOG.info("Creating Solr collection at url '" + url + "' with params " + map.toString());
    collectionCommand(map);
  }

  public void reloadCollection(String name) throws SolrAPIException, IOException {

    MultivaluedMap<String, String> params = new MultivaluedMapImpl();
    params.add("wt", "json");
    params.add("action", "RELOAD");
    params.add("name", name);

    LOG.info("Reloading Solr collection at url '" + url + "' with params " + params.toString());
    collectionCommand(params);
  }

  public void deleteCollection(String name) throws SolrAPIException, IOException {

    MultivaluedMap<String, String> params = new MultivaluedMapImpl();
    params.add("wt", "json");
    params.add("action", "DELETE");
    params.add("name", name);

    LOG.info("Deleting Solr collection at url '" + url + "' with params " + params.toString());
    collectionCommand(params);
  }

  public List<String> listCollections() throws SolrAPIException, IOException {

    MultivaluedMap<String, String> params = new MultivaluedMapImpl();
    params.add("wt", "json");
    params.add("action", "LIST");

    // Unlike the admin commands, the reply's status and failure fields aren't checked here; only
    // the collection name list is returned.
    ListCollectionsResponse resp = doGetRequest(url, params, ListCollectionsResponse.class);
    return resp.collections;
  }


  public ZookeeperAPI.ClusterState getClusterState() throws SolrAPIException, IOException {
    return getClusterState(null);
  }

  public ZookeeperAPI.ClusterState getClusterState(String collection) throws SolrAPIException, IOException {
    MultivaluedMap<String, String> params = new MultivaluedMapImpl();
    params.add("wt", "json");
    params.add("action", "CLUSTERSTATUS");
    // With a null collection, no collection parameter is sent, and the cluster section of the
    // reply is returned as it is.
    if (collection != null) {
      params.add("collection", collection);
    }

    ClusterStatusResponse resp = doGetRequest(url, params, ClusterStatusResponse.class);
    return resp.cluster;
  }


  private CollectionResponse collectionCommand(MultivaluedMap<String, String> params) throws SolrAPIException, IOException {
    return collectionCommand(params, CollectionResponse.class);
  }


  private <T extends CollectionResponse> T collectionCommand(MultivaluedMap<String, String> params, Class<T> clazz) throws SolrAPIException, IOException {
    T resp = doGetRequest(url, params, clazz);
    String error = "Could not call Solr Collections '" + params.getFirst("action") + "' API command";
    // A non-zero status is checked first, and the failure map is attached as the message when one
    // is present.
    if (resp.responseHeader.status != 0) {
      throw new SolrAPIException(new SolrError(error + " - status code is not 0", resp.responseHeader.status, resp.failure == null ? null : resp.failure.toString()));
    }
    // This catches replies whose status is 0 but that still carry a failure section.
    if (resp.failure != null) {
      // Use the failure as probable source of error if no status code
      throw new SolrAPIException(new SolrError(error + " - failure response is not empty", resp.responseHeader.status, resp.failure == null ? null : resp.failure.toString()));
    }
    return resp;
  }


  // The following ***Response classes are used to deserialize the JSON from Solr after the command

  @JsonIgnoreProperties(ignoreUnknown = true)
  private static class CollectionResponse {
    public ResponseHeader responseHeader;

    // returned when an error happens
    public Map<String, String> failure;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  private static class ListCollectionsResponse extends CollectionResponse {
    public List<String> collections;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  private static class ClusterStatusResponse extends CollectionResponse {
    public ZookeeperAPI.ClusterState cluster;
  }

}
