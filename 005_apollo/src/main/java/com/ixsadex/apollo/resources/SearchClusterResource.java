/*
 * Provides REST endpoints under /searchCluster that list, fetch, create, replace and delete
 * SearchCluster definitions kept in SearchClusterStore, plus live views of a cluster's Solr nodes
 * and system info. Writes are versioned: the store returns a version number that is sent back as a
 * weak ETag, and PUT and DELETE hand the If-Match value to the store. Creation, and updates that
 * change the connect string, run schema validation and an optional SearchClusterValidator check.
 * Deletion and connect-string changes are refused while any collection from CollectionManager
 * still refers to the cluster, and on success they flush the cluster's state in
 * SearchClusterComponent. Node and system-info queries get a Solr client from
 * SearchClusterComponent and read the SolrCloud cluster state to link node names, base URLs and
 * replica states.
 */
package com.ixsadex.apollo.resources;

import com.google.common.base.MoreObjects;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.client.resources.SearchClusterClientResource;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.common.models.SearchCluster;
import com.ixsadex.apollo.component.CollectionManager;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.component.ItemReadStore;
import com.ixsadex.apollo.component.SearchClusterComponent;
import com.ixsadex.apollo.component.SearchClusterStore;
import com.ixsadex.apollo.component.SearchClusterValidator;
import com.ixsadex.apollo.pipeline.schema.ObjectType;
import com.ixsadex.apollo.pipeline.schema.SchemaGenerator;
import com.ixsadex.apollo.pipeline.schema.validation.RESTValidationError;
import com.ixsadex.apollo.pipeline.schema.validation.SchemaValidator;
import com.ixsadex.apollo.pipeline.schema.validation.ValidationResult;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.ixsadex.apollo.rest.IfMatchHeader;
import com.ixsadex.apollo.solr.client.InfoAPI;
import com.ixsadex.apollo.solr.client.SolrAPIException;
import com.ixsadex.apollo.solr.client.SolrClient;
import com.ixsadex.apollo.solr.client.SolrCloudClient;
import com.ixsadex.apollo.solr.client.StandaloneSolrClient;
import com.ixsadex.apollo.solr.client.ZookeeperAPI;
import com.netflix.governator.annotations.AutoBindSingleton;
import com.sun.jersey.api.client.ClientResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.MediaType;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * RESTful interface to Apollo SearchClusters.
 */

@ServiceName("searchCluster")
@Path("/searchCluster")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@AutoBindSingleton
@Singleton
public class SearchClusterResource extends CuratorRegisteredResource implements SearchClusterClientResource {

  private static final Logger LOG = LoggerFactory.getLogger(SearchClusterResource.class);

  /**
   * This field carries the response of the current request and is used only to add ETag headers.
   */
  @Context private HttpServletResponse response;

  /**
   * This is the versioned store of SearchCluster definitions keyed by id, and each put returns the
   * new version number.
   */
  private final SearchClusterStore store;
  /**
   * It is scanned by searchClusterIsUsed to find collections whose searchClusterId points at a
   * cluster.
   */
  private final CollectionManager collectionManager;
  private final SearchClusterComponent searchClusterComponent;
  private final SearchClusterValidator searchClusterValidator;

  /**
   * The validator is built once in the constructor from the injected ObjectMapper and checks
   * payloads against the schema that getSchema generates.
   */
  private final SchemaValidator schemaValidator;

  @Inject
  public SearchClusterResource(SearchClusterStore store,
                               CuratorServiceRegistryComponent serviceRegistry,
                               HistoryStore historyStore, ConfigurationComponent config,
                               ServletContext context,
                               CollectionManager collectionManager,
                               SearchClusterComponent searchClusterComponent,
                               ObjectMapper mapper,
                               SearchClusterValidator searchClusterValidator) throws Exception {
    super(serviceRegistry, historyStore, config, context);
    this.store = store;
    this.collectionManager = collectionManager;
    this.searchClusterComponent = searchClusterComponent;
    this.searchClusterValidator = searchClusterValidator;

    this.schemaValidator = new SchemaValidator(mapper);
  }

  @Override
  @GET
  @Path("_schema")
  public ObjectType getSchema() throws RESTError {
    // The schema is regenerated from the SearchCluster class on every call, and
    // validateSearchCluster uses it as well as this endpoint.
    ObjectType schema = SchemaGenerator.processObject(SearchCluster.class);
    return schema;
  }

  @Override
  @GET
  @Produces({MediaType.APPLICATION_JSON})
  public List<SearchCluster> listSearchClusters() throws RESTError {
    // The whole store is returned in one response, with no filtering or paging.
    return store.getItems();
  }

  @Override
  @GET
  @Path("{id}")
  @Produces({MediaType.APPLICATION_JSON})
  public SearchCluster getSearchCluster(@PathParam("id") String id) throws RESTError {
    // getClusterState, getSystemInfo and getSolrCloudClient call this method directly, so it also
    // acts as their existence check and sets their ETag header.
    if (id == null) {
      throw new RESTError(ClientResponse.Status.BAD_REQUEST, Errors.General, "id must be provided");
    }
    ItemReadStore.ItemAndVersion<SearchCluster> sc = store.getItem(id);
    if (sc.isPresent()) {
      // The stored version becomes a weak entity tag, so version 3 is sent as W/"3".
      EntityTag t = new EntityTag(Integer.toString(sc.version()), true);
      response.addHeader("ETag", t.toString());
      return sc.get();
    } else {
      // An id that is absent from the store yields a 404 with no message.
      throw new RESTError(ClientResponse.Status.NOT_FOUND, Errors.General);
    }
  }

  @Override
  @POST
  @Consumes({MediaType.APPLICATION_JSON})
  @Produces({MediaType.APPLICATION_JSON})
  public SearchCluster createSearchCluster(SearchCluster cluster,
                                           @QueryParam(value = "validate") Boolean validate)
      throws RESTError {
    SearchCluster sc;
    // A payload without an id gets a random UUID through newId, and the returned object is the one
    // validated, stored and returned.
    if (cluster.getId() == null) {
      sc = cluster.newId(UUID.randomUUID().toString());
    } else {
      sc = cluster;
    }
    // The validate query parameter overrides the cluster's own validateCluster flag; if both are
    // null, validateSearchCluster treats null as true.
    Boolean validateCluster = validate != null ? validate : sc.getValidateCluster();
    validateSearchCluster(sc, validateCluster);
    // The version returned by putItem is what the client receives as the ETag.
    int newVersion = store.putItem(sc.getId(), sc, -99, true);
    EntityTag t = new EntityTag(Integer.toString(newVersion), true);
    response.addHeader("ETag", t.toString());
    return sc;
  }

  private void validateSearchCluster(SearchCluster sc, Boolean validate)
      throws RESTError {
    // The schema check always runs, whatever the validate flag says, and its errors are returned
    // together as a RESTValidationError.
    ValidationResult result = schemaValidator.validate(sc, getSchema());
    if (!result.isValid()) {
      throw new RESTValidationError(result.getErrors());
    }

    // Only an explicit false skips the validator: true runs it, and so does null, as when neither
    // the query parameter nor the payload sets it.
    if ((validate != null && validate) || (validate == null)) {
      String res = searchClusterValidator.validate(sc);
      // A non-null string from the validator is the failure reason, and it is returned as a 400
      // together with the cluster's toString.
      if (res != null) {
        throw new RESTError(ClientResponse.Status.BAD_REQUEST, Errors.General,
                            "Cannot validate " + sc + ": " + res);
      }
    }
  }

  @Override
  @DELETE
  @Path("{id}")
  public void deleteSearchCluster(@PathParam("id") String id,
                                  @HeaderParam("If-Match")
                                  @DefaultValue("\"-1\"") IfMatchHeader ifMatch)
      throws RESTError {
    // The existence check comes first, so an unknown id gets a 404 rather than the in-use 400.
    if (!store.hasItem(id)) {
      throw new RESTError(ClientResponse.Status.NOT_FOUND,
          Errors.General,
          "SearchCluster '" + id + "' does not exist");
    }

    // A cluster that any collection still references cannot be removed.
    if (searchClusterIsUsed(id)) {
      throw new RESTError(ClientResponse.Status.BAD_REQUEST,
          Errors.General,
          "SearchCluster '" + id + "' is still being used by " +
          "collections and cannot be deleted");
    }

    // The flush runs before deleteItem, so the cluster's component state is dropped even if
    // deleteItem then returns false.
    searchClusterComponent.flushSearchClusterId(id);

    // A false result from deleteItem is reported as 404 with the same message as the existence
    // check.
    if (!store.deleteItem(id, ifMatch.toInt())) {
      throw new RESTError(ClientResponse.Status.NOT_FOUND,
          Errors.General,
          "SearchCluster '" + id + "' does not exist");
    }
  }

  private boolean searchClusterIsUsed(String id) throws RESTError {
    // Every collection is scanned linearly; a null searchClusterId is skipped, and a match needs
    // exact string equality with the id.
    for (Collection collection : collectionManager.getCollections()) {
      if (collection.searchClusterId != null) {
        if (collection.searchClusterId.equals(id)) {
          return true;
        }
      }
    }

    return false;
  }

  @Override
  @PUT
  @Path("{id}")
  @Consumes({MediaType.APPLICATION_JSON})
  @Produces({MediaType.APPLICATION_JSON})
  public SearchCluster createOrUpdateSearchCluster(@PathParam("id") String id,
                                           @HeaderParam("If-Match")
                                           @DefaultValue("\"-1\"") IfMatchHeader ifMatch,
                                           SearchCluster cluster, @QueryParam(value = "validate") Boolean validate)
      throws RESTError {
    // The payload id may be absent or equal to the path id, but it may not differ from it.
    if (cluster.getId() != null && !cluster.getId().equals(id)) {
      throw new RESTError(ClientResponse.Status.BAD_REQUEST, Errors.General,
                          "ID in JSON payload must match ID in URI path");
    }

    if (!store.hasItem(id)) {
      // An unknown id is created through the POST path, which ignores If-Match, under the path id.
      return createSearchCluster(cluster.newId(id), validate);
    }

    // From here on the path id is forced onto the payload, even when the payload carried none.
    cluster = cluster.newId(id);

    SearchCluster oldCluster = store.getItem(id).get();

    // Only a change of connect string triggers the usage check, validation and flush; other
    // changes are stored without schema or cluster validation.
    if (!oldCluster.getConnectString().equals(cluster.getConnectString())) {
      if (searchClusterIsUsed(id)) {
        throw new RESTError(ClientResponse.Status.BAD_REQUEST,
            Errors.General,
            "SearchCluster '" + id + "' is still being used by " +
            "collections and cannot be updated");
      }

      Boolean validateCluster = validate != null ? validate : cluster.getValidateCluster();
      validateSearchCluster(cluster, validateCluster);
      // Flushing comes after validation, so a rejected update leaves the component's state for
      // this id in place.
      searchClusterComponent.flushSearchClusterId(id);
    }
    // The If-Match version goes to putItem, and the version it returns becomes the new ETag.
    int newVersion = store.putItem(id, cluster, ifMatch.toInt());
    EntityTag t = new EntityTag(Integer.toString(newVersion), true);
    response.addHeader("ETag", t.toString());
    return cluster;
  }

  @GET
  @Path("{id}/nodes")
  @Consumes({MediaType.APPLICATION_JSON})
  @Produces({MediaType.APPLICATION_JSON})
  public Set<Node> getClusterState(@PathParam("id") String id) throws RESTError {
    // Besides loading the cluster, this call throws 404 for unknown ids and adds the cluster's
    // ETag to this response.
    SearchCluster searchCluster = getSearchCluster(id);
    Set<Node> nodes = new HashSet<Node>();
    // For SolrCloud, every replica in every shard of every collection is visited, and null entries
    // at any level are skipped.
    if (searchCluster.isCloud()) {
      Map<String, SortedSet<Node>> allNodes = new HashMap<String, SortedSet<Node>>();
      SolrCloudClient solrClient = (SolrCloudClient) searchClusterComponent.getSolrClientForSearchCluster(id);
      try {
        ZookeeperAPI.ClusterState clusterState = solrClient.getClusterState();
        if (clusterState.collections != null) {
          for (ZookeeperAPI.CollectionInfo collection : clusterState.collections.values()) {
            if (collection == null) continue;
            for (ZookeeperAPI.ShardInfo shardInfo : collection.shards.values()) {
              if (shardInfo == null) continue;
              for (ZookeeperAPI.ReplicaInfo replicaInfo : shardInfo.replicas.values()) {
                if (replicaInfo == null) continue;
                // The replica's own state goes into the Node, but it is then merged with other
                // replicas on the same node name and base URL.
                Node n = new Node(replicaInfo.nodeName, replicaInfo.baseUrl, replicaInfo.state);
                String key = getKey(n);
                // Each group is a TreeSet ordered by stateComparator, which treats equal state
                // ranks as duplicates, so a group keeps at most one Node per distinct rank.
                if (!allNodes.containsKey(key)) allNodes.put(key, new TreeSet<Node>(stateComparator));
                allNodes.get(key).add(n);
              }
            }
          }
        }

        // Each group contributes only its best-ranked Node; a node holding one active and one down
        // replica is reported as active.
        nodes.addAll(collapseAllNodes(allNodes));
      } catch (SolrAPIException e) {
        throw new RESTError(ClientResponse.Status.INTERNAL_SERVER_ERROR, Errors.General, "Error communicating with Solr: ", e);
      } catch (IOException e) {
        throw new RESTError(ClientResponse.Status.INTERNAL_SERVER_ERROR, Errors.ZooKeeper, "Error communicating with ZK: ", e);
      }
    } else {
      StandaloneSolrClient client = (StandaloneSolrClient) searchClusterComponent.getSolrClientForSearchCluster(searchCluster.getId());
      // A standalone server counts as active when the core status call succeeds, and as down on
      // either a Solr or an I/O failure.
      String status = "active";
      try {
        client.getCoreAdminAPI().getAllCoreStatus();
      } catch (SolrAPIException e) {
        status = "down";
      } catch (IOException e) {
        status = "down";
      }
      // The single standalone node is named after the cluster id and carries the client's base
      // URI.
      nodes.add(new Node(searchCluster.getId(), client.getBaseUri(), status));
    }

    return nodes;
  }

  private List<Node> collapseAllNodes(Map<String, SortedSet<Node>> allNodes) {
    // The result holds exactly one Node per name and base URL group.
    List<Node> n = new ArrayList<Node>(allNodes.size());
    for (SortedSet<Node> nodes : allNodes.values()) {
      // first() returns the lowest rank under StateComparator, so in a group of {"down",
      // "recovering"} the recovering node is returned.
      n.add(nodes.first());
    }
    return n;
  }

  private String getKey(Node n) {
    // The "||" separator joins node name and base URL into the grouping key used by
    // getClusterState.
    return n.getName() + "||" + n.getBaseUrl();
  }

  @Override
  @GET
  @Path("{id}/systemInfo")
  @Consumes({MediaType.APPLICATION_JSON})
  @Produces({MediaType.APPLICATION_JSON})
  public Map<String, InfoAPI.SystemInfo> getSystemInfo(@PathParam("id") String id,
                                                       @QueryParam(value = "nodeName") String nodeName,
                                                       @QueryParam(value = "all") Boolean allNodes)
      throws RESTError {
    SearchCluster searchCluster = getSearchCluster(id);
    SolrClient solrClient = searchClusterComponent.getSolrClient(searchCluster);
    try {
      if (solrClient instanceof StandaloneSolrClient) {
        // A standalone cluster ignores nodeName and all, and returns one entry keyed by the
        // cluster id.
        return Collections.singletonMap(id, solrClient.getInfoAPI().getSystemInfo());
      }

      // otherwise, must be SolrCloud

      if (allNodes == null || !allNodes) {
        if (nodeName != null) {
          // The node name is resolved to its base URL from the cluster state, and that URL selects
          // the InfoAPI held by the client.
          Map<String, String> nodeNameToURIMap = getNodeNameToBaseUriMap((SolrCloudClient) solrClient);
          InfoAPI api = ((SolrCloudClient) solrClient).getInfoAPIs().get(nodeNameToURIMap.get(nodeName));
          // When no InfoAPI is found for the name's base URL, the request is treated as a bad node
          // name.
          if (api == null) {
            throw new RESTError(ClientResponse.Status.BAD_REQUEST, Errors.General,
                "No node named '" + nodeName + "' found");
          } else {
            return Collections.singletonMap(nodeName, api.getSystemInfo());
          }
        } else {
          Map<String, String> uriToNodeNameMap = getBaseUriToNodeNameMap((SolrCloudClient) solrClient);
          // With neither nodeName nor all given, the client's default InfoAPI answers.
          InfoAPI api = solrClient.getInfoAPI();
          // The base URI stands for the name if it is not listed in the cluster state.
          String name = MoreObjects.firstNonNull(uriToNodeNameMap.get(api.getBaseUri()), api.getBaseUri());
          return Collections.singletonMap(name, api.getSystemInfo());
        }
      } else {
        Map<String, InfoAPI.SystemInfo> list = new HashMap<String, InfoAPI.SystemInfo>();
        Map<String, String> uriToNodeNameMap = getBaseUriToNodeNameMap((SolrCloudClient) solrClient);

        // Every InfoAPI the client holds is queried in turn, so one failing node aborts the whole
        // request with the error mapped below.
        for (Map.Entry<String, InfoAPI> infoAPI : ((SolrCloudClient) solrClient).getInfoAPIs().entrySet()) {
          // Base URIs missing from the cluster state are keyed by themselves.
          list.put(MoreObjects.firstNonNull(uriToNodeNameMap.get(infoAPI.getKey()), infoAPI.getKey()), infoAPI.getValue().getSystemInfo());
        }

        return list;
      }

    } catch (SolrAPIException e) {
      throw new RESTError(ClientResponse.Status.INTERNAL_SERVER_ERROR, Errors.General, "Error communicating with Solr: ", e);
    } catch (IOException e) {
      throw new RESTError(ClientResponse.Status.INTERNAL_SERVER_ERROR, Errors.ZooKeeper, "Error communicating with ZK: ", e);
    }
  }

  private Map<String, String> getBaseUriToNodeNameMap(SolrCloudClient solrClient)
      throws SolrAPIException, IOException {
    // The cast holds because getNodeNameToBaseUriMap always builds a HashBiMap, and inverse() is a
    // view that maps each base URL to its node name.
    return ((BiMap<String, String>) getNodeNameToBaseUriMap(solrClient)).inverse();
  }

  private Map<String, String> getNodeNameToBaseUriMap(SolrCloudClient solrClient)
      throws SolrAPIException, IOException {
    // A BiMap needs unique values, so put throws IllegalArgumentException when a base URL is
    // already bound to a different node name; repeating the same pair for many replicas is
    // harmless.
    Map<String, String> map = HashBiMap.create();
    ZookeeperAPI.ClusterState clusterState = solrClient.getClusterState();
    if (clusterState.collections != null) {
      for (ZookeeperAPI.CollectionInfo collection : clusterState.collections.values()) {
        if (collection == null) continue;
        for (ZookeeperAPI.ShardInfo shardInfo : collection.shards.values()) {
          if (shardInfo == null) continue;
          for (ZookeeperAPI.ReplicaInfo replicaInfo : shardInfo.replicas.values()) {
            if (replicaInfo == null) continue;
            map.put(replicaInfo.nodeName, replicaInfo.baseUrl);
          }
        }
      }
    }
    return map;
  }

  private SolrCloudClient getSolrCloudClient(String id) throws RESTError {
    SearchCluster searchCluster = getSearchCluster(id);
    SolrClient solrClient = searchClusterComponent.getSolrClientForSearchCluster(id);
    if (!searchCluster.isCloud()) {
      throw new RESTError(ClientResponse.Status.NOT_FOUND,
          Errors.General,
          "SearchCluster '" + id + "' is not a SolrCloud cluster; " +
              "it has no Zookeeper information");
    }
    return (SolrCloudClient) solrClient;
  }

  /**
   * This JSON view of one Solr node is what getClusterState returns, built from its name, base URL
   * and state.
   */
  public static class Node {
    final String name;
    final String baseUrl;
    final String state;

    @JsonCreator
    public Node(@JsonProperty("name") String name,
                @JsonProperty("baseUrl") String baseUrl,
                @JsonProperty("state") String state) {
      this.name = name;
      this.baseUrl = baseUrl;
      this.state = state;
    }

    @JsonProperty("name")
    public String getName() {
      return name;
    }

    @JsonProperty("baseUrl")
    public String getBaseUrl() {
      return baseUrl;
    }

    @JsonProperty("state")
    public String getState() {
      return state;
    }

    /**
     * Equality and hashCode use only name and base URL and ignore state, which matches the
     * grouping key and keeps one Node per pair in a HashSet.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof Node)) return false;

      Node node = (Node) o;

      if (baseUrl != null ? !baseUrl.equals(node.baseUrl) : node.baseUrl != null) return false;
      if (name != null ? !name.equals(node.name) : node.name != null) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = name != null ? name.hashCode() : 0;
      result = 31 * result + (baseUrl != null ? baseUrl.hashCode() : 0);
      return result;
    }

    @Override
    public String toString() {
      return "Node{" +
          "name='" + name + '\'' +
          ", baseUrl='" + baseUrl + '\'' +
          ", state='" + state + '\'' +
          '}';
    }
  }

  /**
   * A single shared instance orders the per-node TreeSets built in getClusterState.
   */
  private static StateComparator stateComparator = new StateComparator();
  public static class StateComparator implements Comparator<Node> {
    /**
     * The known states are ranked from 1 to 5, and the lowest rank sorts first.
     */
    private static Map<String, Integer> states = ImmutableMap.of(
        "active", 1,
        "recovering", 2,
        "down", 3,
        "failed", 4,
        "gone", 5
    );

    @Override
    public int compare(Node o1, Node o2) {
      // A state missing from the table gets Integer.MAX_VALUE and sorts after all known states;
      // two unknown states compare equal, so a TreeSet keeps only the first of them.
      Integer o1Ord = Integer.MAX_VALUE;
      Integer o2Ord = Integer.MAX_VALUE;
      if (states.containsKey(o1.getState())) {
        o1Ord = states.get(o1.getState());
      }
      if (states.containsKey(o2.getState())) {
        o2Ord = states.get(o2.getState());
      }
      return o1Ord.compareTo(o2Ord);
    }
  }
}
