/*
 * Talks to a SolrCloud cluster that it finds through ZooKeeper via Curator. The constructor starts
 * Curator if it is not yet started and builds a live-nodes cache, then a load balancer over that
 * cache. It then creates every HTTP API wrapper against the balancer, plus ZooKeeper-backed config
 * uploader, config manager and XML schema API. Cluster state and collection lists come from
 * ZookeeperAPI when one was created, and from CollectionsAPI otherwise. Create, reload and delete
 * combine config-set handling in ZooKeeper, Collections API commands and waiting for pings. close
 * shuts the node cache, and closes Curator only when this instance created it.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolrCloudClient extends SolrClient {

    private static final Logger LOG = LoggerFactory.getLogger(SolrCloudClient.class);

    private final CollectionsAPI collectionsAPI;
    private final CoreAdminAPI coreAdminAPI;
    private final InfoAPI infoAPI;
    private final PingAPI pingAPI;
    private final SchemaAPI restSchemaAPI;
    private final SchemaAPI xmlSchemaAPI;
    private final SearchAPI searchAPI;
    private final MBeanAPI mbeanAPI;
    private final LukeAPI lukeAPI;

    private ZkConfUploader zkConfUploader;
    private ZkConfManager zkConfManager;

    private CuratorFramework curator;
    /**
     * True only through the zkAddress constructor; it decides whether shutdown closes Curator.
     */
    private final boolean isCuratorManaged;
    private SolrLoadBalancer loadBalancer;
    private SolrLiveNodesCache nodesCache;
    private ZookeeperAPI zookeeperAPI;

    public SolrCloudClient(CuratorFramework curator, Client client, MetricRegistry metricRegistry) throws Exception {
        this(curator, false, client, metricRegistry);
    }

    private SolrCloudClient(CuratorFramework curator, boolean isCuratorManaged, Client client, MetricRegistry metricRegistry) throws Exception {
        super(client, metricRegistry);
        try {
            // LATENT means never started; a Curator in any other state is used as given.
            if (curator.getState() == CuratorFrameworkState.LATENT) {
                curator.start();
            }

            this.isCuratorManaged = isCuratorManaged;

            // The order matters: the load balancer reads this cache, and every HTTP wrapper below
            // takes the load balancer.
            this.nodesCache = new SolrLiveNodesCache(curator);
            this.loadBalancer = new SolrLoadBalancer(nodesCache);

            collectionsAPI = new CollectionsAPI(this.client, this.metricRegistry, loadBalancer);
            coreAdminAPI = new CoreAdminAPI(this.client, this.metricRegistry, loadBalancer);
            infoAPI = new InfoAPI(this.client, this.metricRegistry, loadBalancer);
            pingAPI = new PingAPI(this.client, this.metricRegistry, loadBalancer);
            restSchemaAPI = new RestSchemaAPI(this.client, this.metricRegistry, loadBalancer);
            searchAPI = new SearchAPI(this.client, this.metricRegistry, loadBalancer);
            mbeanAPI = new MBeanAPI(this.client, this.metricRegistry, loadBalancer);
            lukeAPI = new LukeAPI(this.client, this.metricRegistry, loadBalancer);
            zkConfUploader = new ZkConfUploader(curator, infoAPI);
            zkConfManager = new ZkConfManager(curator);
            xmlSchemaAPI = new XmlSchemaAPI(zkConfManager);

            // A null result, meaning the version could not be decided, is handled like a false
            // one, so ZookeeperAPI is created in both cases.
            Boolean checkVersion = isServerVersionAtLeast(4,8, 0);
            if (checkVersion == null || !checkVersion) {
                zookeeperAPI = new ZookeeperAPI(this.client, this.metricRegistry, loadBalancer);
            }

            // Curator is stored only after every step succeeded; the catch below stores it too.
            this.curator = curator;
        } catch (Exception e) {
            // Storing Curator before shutdown lets a client-created Curator be closed on a failed
            // construction. nodesCache may still be null here, and shutdown checks for that.
            this.curator = curator;
            try {
                shutdown();
            } catch (Exception suppressed) {
                e.addSuppressed(suppressed);
            }
            throw e;
        }
    }

    public SolrCloudClient(String zkAddress, Client client, MetricRegistry metricRegistry) throws Exception {
        // Creates its own Curator with exponential backoff from a 1000 ms base sleep and up to 3
        // retries, and passes true so close later closes it.
        this(CuratorFrameworkFactory.newClient(zkAddress, new ExponentialBackoffRetry(1000, 3)), true, client, metricRegistry);
    }

    private void shutdown() throws Exception {
        if (nodesCache != null) {
            nodesCache.close();
        }

        // Only close curator when this client created it.
        if (isCuratorManaged) {
            if (curator != null) {
                try {
                    // Pauses one second before closing; an interrupt cuts the pause short but the
                    // close still runs.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // No problem, but keep the interrupt status for the caller
                    Thread.currentThread().interrupt();
                }
                curator.close();
            }
        }
    }

    @Override
    public void close() throws IOException {
        try {
            shutdown();
        } catch (Exception e) {
            // Wrapped because Closeable.close may only throw IOException.
            throw new IOException("Error while closing SolrCloudClient: ", e);
        }
    }

    /*
     * Convenience Methods
     */
    @Override
    public Collection<String> listCollections() throws Exception {
        // The same source choice is used in getClusterState and getCollectionInfo, so all three
        // read cluster state from one place.
        if (zookeeperAPI != null) {
           return zookeeperAPI.getClusterState().collections.keySet();
        } else {
            return getCollectionsAPI().listCollections();
        }
    }

    public ZookeeperAPI.ClusterState getClusterState() throws SolrAPIException, IOException {
        if (zookeeperAPI != null) {
            return zookeeperAPI.getClusterState();
        } else {
            return getCollectionsAPI().getClusterState();
        }
    }

    public ZookeeperAPI.CollectionInfo getCollectionInfo(String collection) throws SolrAPIException, IOException {
        if (zookeeperAPI != null) {
            // Returns null when the collection is absent from the cluster state.
            return zookeeperAPI.getClusterState().collections.get(collection);
        } else {
            // Asks the Collections API for just this collection's state; get still returns null if
            // it is absent.
            return getCollectionsAPI().getClusterState(collection).collections.get(collection);
        }
    }

    @Override
    public boolean isCloud() {
        return true;
    }

    @Override
    public String getBaseUri(boolean lb) {
        // With lb true, each call may return a different random live node; otherwise the endpoint
        // comes from getEndpoint.
        if (lb) {
            return loadBalancer.getRandomEndpoint();
        } else {
            return loadBalancer.getEndpoint();
        }
    }

    public void createCollection(CollectionsAPI.CreateCollectionCmd cmd) throws Exception {
        createCollection(cmd, null);
    }

    public void createCollection(CollectionsAPI.CreateCollectionCmd command, String template) throws Exception {
        // Clone because we modify it locally, don't want to change anything in caller side.
        CollectionsAPI.CreateCollectionCmd cmd = new CollectionsAPI.CreateCollectionCmd(command);

        // Upload config set before creating collection, if needed.
        if (cmd.collectionConfigName == null) {
            if (template == null) {
                // A caller-given config name skips the upload. Otherwise configs are uploaded for
                // the collection, optionally from a template, and the returned name is used.
                cmd.collectionConfigName = getZkConfUploader().uploadConfigsForCollection(cmd.name);
            } else {
                cmd.collectionConfigName = getZkConfUploader().uploadConfigsForCollection(cmd.name, template);
            }
        }
        getCollectionsAPI().createCollection(cmd);
        // Wait until the new collection answers pings
        getPingAPI().waitForOkPing(cmd.name, 60, 500);
    }

    public void reloadCollection(String collectionName) throws Exception {
        getCollectionsAPI().reloadCollection(collectionName);
        // Wait until the reloaded collection answers pings
        getPingAPI().waitForOkPing(collectionName, 60, 500);
    }

    public void deleteCollection(String collection, boolean deleteConfigs) throws Exception {
        // Save config set name, after deleting nothing left to query
        String configSet = getZkConfManager().getConfigSetForCollection(collection);

        // First delete the collection from SolrCloud
        getCollectionsAPI().deleteCollection(collection);

        // Now lets clean up ZK
        if (!deleteConfigs) {
            return;
        }

        // But check whether the config set is shared with other collections
        boolean shared = false;
        // Listed after the delete; the equals check below skips the deleted name in case it still
        // appears.
        Collection<String> collections = listCollections();
        for (String collectionName : collections) {
            if (!collectionName.equals(collection)) {
                // A single other collection using the same config set is enough to keep it.
                if (configSet.equals(getZkConfManager().getConfigSetForCollection(collectionName))) {
                    shared = true;
                }
            }
        }

        // Cleanup ZK if needed
        if (shared) {
            LOG.warn("Not removing configSet {} for collection {} because it is shared with other collections", configSet, collection);
        } else {
            getZkConfUploader().deleteConfigSet(configSet);
        }
    }

    /*
     * Getters
     */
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
     * Builds a new InfoAPI on each call for every live node, bound to that node's URL rather than
     * the load balancer. With no node cache, the map falls back to the shared infoAPI under the
     * base URI.
     */
    public Map<String, InfoAPI> getInfoAPIs() {
        Map<String, InfoAPI> apis = new HashMap<>();
        if (nodesCache != null) {
            for (String endpoint : nodesCache.getLiveNodes()) {
                apis.put(endpoint, new InfoAPI(client, metricRegistry, endpoint));
            }
        } else {
            apis.put(getBaseUri(), infoAPI);
        }
        return apis;
    }

    /**
     * Only replicas in state "active" are included, each as a CoreAdminAPI on its replica's base
     * URL. A node that hosts several active replicas therefore appears once per replica.
     */
    public List<CoreAdminAPI> getCoreAdminApis(String collection) throws SolrAPIException, IOException {
        List<CoreAdminAPI> apis = new ArrayList<>();
        // Returns an empty list when the collection is unknown, because getCollectionInfo
        // returns null then.
        ZookeeperAPI.CollectionInfo collectionInfo = getCollectionInfo(collection);
        if (collectionInfo != null && collectionInfo.shards != null) {
            for (ZookeeperAPI.ShardInfo shardInfo : collectionInfo.shards.values()) {
                if (shardInfo.replicas != null) {
                    for (ZookeeperAPI.ReplicaInfo replicaInfo : shardInfo.replicas.values()) {
                        if ("active".equals(replicaInfo.state)) {
                            CoreAdminAPI api = new CoreAdminAPI(client, metricRegistry, replicaInfo.baseUrl);
                            apis.add(api);
                        }
                    }
                }
            }
        }
        return apis;
    }

    /**
     * Returns the first init failure message found for this collection's cores. It returns null
     * when none is found, or when a Solr or IO error is logged.
     */
    public String getCoresInitFailures(String collection) {
        try {
            List<CoreAdminAPI> apis = getCoreAdminApis(collection);
            for (CoreAdminAPI api : apis) {
                Map<String, String> initFailures = api.getAllCoreStatus().initFailures;
                if (initFailures != null) {
                    for (String key : initFailures.keySet()) {
                        // The collection name followed by "_shard" keeps other collections whose
                        // names begin with this name from matching.
                        if (key.startsWith(collection + "_shard")) {
                            return initFailures.get(key);
                        }
                    }
                }
            }
        } catch (SolrAPIException | IOException e) {
            LOG.warn("Could not check Solr cores init failures using Solr API-s", e);
        }
        return null;
    }

    @Override
    public PingAPI getPingAPI() {
        return pingAPI;
    }

    @Override
    public SchemaAPI getSchemaAPI() {
        // The default schema API is the ZooKeeper-backed XML variant; the REST one is available
        // through getRestSchemaAPI.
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

    public ZkConfUploader getZkConfUploader() {
        return zkConfUploader;
    }

    public ZkConfManager getZkConfManager() {
        return zkConfManager;
    }

    public SolrLiveNodesCache getSolrLiveNodesCache() {
        return nodesCache;
    }

    public CuratorFramework getCuratorFramework() {
        return curator;
    }

    public ZookeeperAPI getZookeeperAPI() {
        return zookeeperAPI;
    }
}
