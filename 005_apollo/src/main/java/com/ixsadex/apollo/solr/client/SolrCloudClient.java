/*
 * Talks to a SolrCloud cluster through both ZooKeeper and Solr's HTTP APIs. Construction starts
 * the Curator client if needed, reads the URL scheme from ZooKeeper, builds a live-node cache and
 * a load balancer over it, then wires the HTTP API objects to that balancer and the ZooKeeper
 * config helpers to the curator. Cluster-state reads go through ZookeeperAPI when one was built,
 * and otherwise through the Collections API. Collection create, reload and delete combine these
 * parts. close releases the node cache and, only when this client built the curator, the curator
 * too.
 */
package com.ixsadex.apollo.solr.client;

import com.codahale.metrics.MetricRegistry;
import com.sun.jersey.api.client.Client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.imps.CuratorFrameworkState;
import org.apache.curator.retry.ExponentialBackoffRetry;

import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;
import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class SolrCloudClient extends SolrClient {

  private static final Logger LOG = LoggerFactory.getLogger(SolrCloudClient.class);

  /**
   * ZooKeeper path read by getUrlScheme; if it is absent or unreadable, the scheme stays http.
   */
  private static final String CLUSTER_PROPS = "/clusterprops.json";

  private final CollectionsAPI collectionsAPI;
  private final CoreAdminAPI coreAdminAPI;
  private final InfoAPI infoAPI;
  private final PingAPI pingAPI;
  /**
   * Two schema APIs are kept: the REST one over HTTP and the XML one over ZooKeeper config;
   * getSchemaAPI returns the XML one.
   */
  private final SchemaAPI restSchemaAPI;
  private final SchemaAPI xmlSchemaAPI;
  private final SearchAPI searchAPI;
  private final MBeanAPI mbeanAPI;
  private final LukeAPI lukeAPI;

  private ZkConfUploader zkConfUploader;
  private ZkConfManager zkConfManager;

  private CuratorFramework curator;
  /**
   * True only through the zkAddress constructor, where this client created the curator and so must
   * close it; the public curator constructor passes false so the caller keeps ownership.
   */
  private final boolean isCuratorManaged;

  private SolrLoadBalancer loadBalancer;
  private SolrLiveNodesCache nodesCache;

  /**
   * Stays null when the server reports 4.8.0 or newer, and a null here switches cluster-state
   * reads to the Collections API.
   */
  private ZookeeperAPI zookeeperAPI;


  public SolrCloudClient(CuratorFramework curator, Client jerseyClient, MetricRegistry metricRegistry) throws Exception {
    this(curator, false, jerseyClient, metricRegistry);
  }
  
  /**
   * Order matters: the curator must be running before getUrlScheme and the live-node cache read
   * ZooKeeper, and the load balancer must exist before the HTTP APIs. PingAPI is built on
   * SearchAPI and XmlSchemaAPI on ZkConfManager. A curator that has already been started or closed
   * is not started again.
   */
  private SolrCloudClient(CuratorFramework curator, boolean isCuratorManaged, Client jerseyClient, MetricRegistry metricRegistry) throws Exception {
    super(jerseyClient, metricRegistry);
    this.curator = curator;
    try {
      if (curator.getState() == CuratorFrameworkState.LATENT) {
        curator.start();
      }
      this.isCuratorManaged = isCuratorManaged;
      this.nodesCache = new SolrLiveNodesCache(curator, getUrlScheme());
      this.loadBalancer = new SolrLoadBalancer(nodesCache);

      // these all use the loadBalancer
      this.collectionsAPI = new CollectionsAPI(client, this.metricRegistry, loadBalancer);
      this.coreAdminAPI = new CoreAdminAPI(client, this.metricRegistry, loadBalancer);
      this.infoAPI = new InfoAPI(client, this.metricRegistry, loadBalancer);
      this.restSchemaAPI = new RestSchemaAPI(client, this.metricRegistry, loadBalancer);
      this.searchAPI = new SearchAPI(client, this.metricRegistry, loadBalancer);
      this.pingAPI = new PingAPI(searchAPI);
      this.mbeanAPI = new MBeanAPI(client, this.metricRegistry, loadBalancer);
      this.lukeAPI = new LukeAPI(client, this.metricRegistry, loadBalancer);

      this.zkConfUploader = new ZkConfUploader(curator, infoAPI);
      this.zkConfManager = new ZkConfManager(curator);
      this.xmlSchemaAPI = new XmlSchemaAPI(zkConfManager);

      // A null result means the version could not be found, and it is handled like an older
      // server.
      Boolean checkVersion = isServerVersionAtLeast(4,8,0);
      if (checkVersion == null || !checkVersion) { // version unknown or older than 4.8.0: read cluster state from ZooKeeper
        this.zookeeperAPI = new ZookeeperAPI(client, this.metricRegistry, loadBalancer);      
      }
    } catch (Exception e) {
      // Releases whatever was built before the failure and rethrows the original exception, with
      // any cleanup error attached as suppressed.
      try {
        shutdown();
      } catch (Exception suppressed) {
        e.addSuppressed(suppressed);
      }
      throw e;
    }
  }

  public SolrCloudClient(String zkAddress, Client jerseyClient, MetricRegistry metricRegistry) throws Exception {
    // Base sleep of 1000 ms and at most 3 retries, for the curator that this client owns.
    this(CuratorFrameworkFactory.newClient(
        zkAddress, new ExponentialBackoffRetry(1000, 3)), true, jerseyClient, metricRegistry);
  }
    
  /**
   * The node cache is closed before the curator it reads from. The one-second pause runs before
   * closing an owned curator; an interrupt during it cuts the pause short and is kept for the
   * caller, and shutdown still closes the curator.
   */
  private void shutdown() throws Exception {
    if (nodesCache != null) nodesCache.close();
    if (this.isCuratorManaged && curator != null) {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException ie) {
        Thread.currentThread().interrupt();
      }
      curator.close();
    }
  }

  @Override
  public void close() throws IOException {
    try {
      shutdown();
    } catch (Exception e) {
      // Any shutdown failure, checked or unchecked, is rethrown wrapped in IOException to fit
      // Closeable.
      throw new IOException("Error while closing SolrCloudClient: ", e);
    }
  }

  /**
   * Lists all collections, from ZooKeeper if available, otherwise by calling the Solr Collection API.
   */
  @Override
  public Collection<String> listCollections() throws Exception {
    if (zookeeperAPI != null) {
      // Returns the key set view of the cluster state's collections map.
      return zookeeperAPI.getClusterState().collections.keySet();
    } else {
      return getCollectionsAPI().listCollections();
    }
  }

  /**
   * Get ClusterState from Solr.
   */
  public ZookeeperAPI.ClusterState getClusterState() throws SolrAPIException, IOException {
    if (zookeeperAPI != null)
      return zookeeperAPI.getClusterState();
    else
      return getCollectionsAPI().getClusterState();
  }

  /**
   * Get CollectionInfo from Solr.
   */
  public ZookeeperAPI.CollectionInfo getCollectionInfo(String collection) throws SolrAPIException, IOException
  {
    // A collection missing from the map gives null.
    if (zookeeperAPI != null)
        return zookeeperAPI.getClusterState().collections.get(collection);
    else
        return getCollectionsAPI().getClusterState(collection).collections.get(collection);
  }
  
  @Override
  public boolean isCloud() {
    return true;
  }

  @Override
  public String getBaseUri(boolean lb) {
    // With lb true, each call picks a fresh random live node; with lb false, the same node keeps
    // being returned while it stays live. Both give null when no node is live.
    if (lb)
      return loadBalancer.getRandomEndpoint();
    else
    return loadBalancer.getEndpoint();
  }

  public void createCollection(CollectionsAPI.CreateCollectionCmd cmd) throws Exception {
    createCollection(cmd, null);
  }

  public void createCollection(CollectionsAPI.CreateCollectionCmd command, String template) throws Exception {
    // Works on a new command built from the caller's, so the config name filled in below is set on
    // that one.
    CollectionsAPI.CreateCollectionCmd cmd = new CollectionsAPI.CreateCollectionCmd(command);
    // With no config name given, configs are uploaded for the collection, from the template when
    // one is given, and the uploader's return value becomes the config name.
    if (cmd.collectionConfigName == null) {
      // upload a configSet to Zk for the collection and use it as the config name
      if (template == null) {
        cmd.collectionConfigName = getZkConfUploader().uploadConfigsForCollection(cmd.name);
      } else {
        cmd.collectionConfigName = getZkConfUploader().uploadConfigsForCollection(cmd.name, template);
      }
    }
    // call out to Solr to create the collection
    getCollectionsAPI().createCollection(cmd);

    // be sure the collection can be queried before continuing
    getPingAPI().waitForOkPing(cmd.name, 60, 500);
  }
  
  public void reloadCollection(String collectionName) throws Exception {
      getCollectionsAPI().reloadCollection(collectionName);
      // Blocks after the reload the same way createCollection does after creating.
      getPingAPI().waitForOkPing(collectionName, 60, 500);
  }

  public void deleteCollection(String collection, boolean deleteConfigs) throws Exception {
    // Read before the delete call, while the collection is still listed.
    String configSet = getZkConfManager().getConfigSetForCollection(collection);
    getCollectionsAPI().deleteCollection(collection);
    if (!deleteConfigs)
      return;

    // see if we should delete the ZkConf assuming no other collections are using it
    boolean shared = false;
    // Listed after the delete; the name check below also skips the deleted collection if it still
    // shows up.
    Collection<String> collections = listCollections();
    for (String collectionName : collections) {
      if (!collectionName.equals(collection) && configSet.equals(getZkConfManager().getConfigSetForCollection(collectionName))) {
        shared = true;
      }
    }

    // no need to remove shared configSets
    if (shared) {
      LOG.warn("Not removing configSet {} for collection {} because it is shared with other collections", configSet, collection);
    } else {
      // safe to delete this config set
      getZkConfUploader().deleteConfigSet(configSet);
    }
  }

  public CollectionsAPI getCollectionsAPI() {
    return collectionsAPI;
  }

  @Override
  public CoreAdminAPI getCoreAdminAPI() {
    return coreAdminAPI;
  }

  @Override
  public InfoAPI getInfoAPI() {
    return infoAPI;
  }

  /**
   * Builds a new InfoAPI for each live node on every call, keyed by the node's base URL. The
   * fallback to the shared infoAPI applies only when nodesCache is null.
   */
  public Map<String, InfoAPI> getInfoAPIs() {
    Map<String, InfoAPI> apis = new HashMap<String, InfoAPI>();
    if (nodesCache != null) {
      List<String> nodes = nodesCache.getLiveNodes();
      for (String endpoint : nodes)
        apis.put(endpoint, new InfoAPI(client, metricRegistry, endpoint));
    }
    else
      apis.put(getBaseUri(), infoAPI);

    return apis;
  }

  /**
   * Returns one CoreAdminAPI per active replica, pointed at that replica's base URL, so a node
   * hosting several active replicas appears more than once. Replicas in any other state, and
   * shards without replicas, are skipped.
   */
  public List<CoreAdminAPI> getCoreAdminApis(String collection) throws SolrAPIException, IOException {
    List<CoreAdminAPI> apis = new ArrayList<>();

    ZookeeperAPI.CollectionInfo collectionInfo = getCollectionInfo(collection);
    // An unknown collection (null info) or missing shards yield an empty list.
    if (collectionInfo == null || collectionInfo.shards == null) return apis;

    for (ZookeeperAPI.ShardInfo shardInfo : collectionInfo.shards.values()) {
      if (shardInfo.replicas == null) continue;

      for (ZookeeperAPI.ReplicaInfo replicaInfo : shardInfo.replicas.values()) {
        if ("active".equals(replicaInfo.state)) {
          CoreAdminAPI api = new CoreAdminAPI(client, metricRegistry, replicaInfo.baseUrl);
          apis.add(api);
        }
      }
    }

    return apis;
  }

  /**
   * Returns the first matching init failure text, or null if none matches or the lookup throws a
   * Solr API or IO error, which is logged. Example: for collection books, core
   * books_shard1_replica1 matches, but books2_shard1_replica1 does not.
   */
  public String getCoresInitFailures(String collection) {
    try {
      List<CoreAdminAPI> apis = getCoreAdminApis(collection);
      for (CoreAdminAPI api : apis) {
        Map<String, String> initFailures = api.getAllCoreStatus().initFailures;
        if (initFailures != null) {
          for (String key : initFailures.keySet()) {
            // Returns the first failure whose core name starts with the collection name followed
            // by the "_shard" part of the core name.
            if (key.startsWith(collection + "_shard")) {
              return initFailures.get(key);
            }
          }
        }
      }
    } catch (SolrAPIException | IOException sapie) {
      LOG.warn("Could not check Solr cores init failures using Solr API-s", sapie);
    }
    return null;
  }

  @Override
  public PingAPI getPingAPI() {
    return pingAPI;
  }

  /**
   * Returns the ZooKeeper-backed XML schema API, the same object as getXmlSchemaAPI.
   */
  @Override
  public SchemaAPI getSchemaAPI() {
    return xmlSchemaAPI;
  }
  
  public SchemaAPI getRestSchemaAPI() {
    return restSchemaAPI;
  }
  
  public SchemaAPI getXmlSchemaAPI() {
    return xmlSchemaAPI;
  }

  @Override
  public SearchAPI getSearchAPI() {
    return searchAPI;
  }

  @Override
  public MBeanAPI getMBeanAPI() {
    return mbeanAPI;
  }
  
  public LukeAPI getLukeAPI() { return lukeAPI; }

  /**
   * Expose the lower-level API for configuration uploads to Zookeeper directly.
   */
  public ZkConfUploader getZkConfUploader() {
    return this.zkConfUploader;
  }

  public ZkConfManager getZkConfManager() {
    return zkConfManager;
  }

  /**
   * Expose the cache of live SolrCloud nodes.
   */
  public SolrLiveNodesCache getSolrLiveNodesCache() {
    return nodesCache;
  }

  public CuratorFramework getCuratorFramework() {
    return curator;
  }
  
  public ZookeeperAPI getZookeeperAPI()
  {
      return zookeeperAPI;
  }
  
    
  @JsonIgnoreProperties(ignoreUnknown = true)
  private static class ClusterProps {
    public String urlScheme;
  }

  /**
   * Defaults to http and uses the urlScheme field of /clusterprops.json only when the node exists
   * and parses with that field set. Unknown JSON fields are ignored, and any error is logged with
   * http returned. The constructor calls this once, so the live-node cache keeps the scheme found
   * at that time.
   */
  public String getUrlScheme() {
    String urlScheme = "http";
    try {
      if(curator.checkExists().forPath(CLUSTER_PROPS)!=null){
        byte[] clusterPropsJson = curator.getData().forPath(CLUSTER_PROPS);
        if(clusterPropsJson != null) {
          ObjectMapper mapper = new ObjectMapper();
          ClusterProps props = mapper.readValue(clusterPropsJson, ClusterProps.class);
          if (props != null && props.urlScheme != null)
            urlScheme = props.urlScheme;
        }
      }
    } catch(Exception e) {
      LOG.warn("Could not read Solr /clusterprops.json file", e);
    }
    return urlScheme;
  }
}
