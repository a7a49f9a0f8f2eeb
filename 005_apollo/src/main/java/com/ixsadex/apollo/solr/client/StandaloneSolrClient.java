/*
 * Serves a single Solr server at one fixed base URI. The constructor builds each API wrapper once
 * against that URI, and the getters hand out those same instances. Collections are listed as the
 * core names that the core admin status reports. The client reports that it is not cloud, and
 * close does nothing.
 */
package com.ixsadex.apollo.solr.client;

import com.codahale.metrics.MetricRegistry;
import com.sun.jersey.api.client.Client;

import java.io.IOException;
import java.util.Collection;

public class StandaloneSolrClient extends SolrClient {

    /**
     * Every wrapper uses this URI, and getBaseUri returns it whatever the load-balancing flag
     * says.
     */
    private final String baseUri;

    private final CoreAdminAPI coreAdminAPI;
    private final SearchAPI searchAPI;
    private final SchemaAPI schemaAPI;
    private final MBeanAPI mbeanAPI;
    private final InfoAPI infoAPI;
    private final PingAPI pingAPI;
    private final LukeAPI lukeAPI;

    public StandaloneSolrClient(String baseUri, Client client, MetricRegistry metricRegistry) {
        super(client, metricRegistry);
        this.baseUri = baseUri;

        // Init APIs with the given base URI
        coreAdminAPI = new CoreAdminAPI(client, metricRegistry, baseUri);
        searchAPI = new SearchAPI(client, metricRegistry, baseUri);
        // The schema API here is the REST variant. The cloud client's default uses ZooKeeper
        // instead.
        schemaAPI = new RestSchemaAPI(client, metricRegistry, baseUri);
        mbeanAPI = new MBeanAPI(client, metricRegistry, baseUri);
        infoAPI = new InfoAPI(client, metricRegistry, baseUri);
        pingAPI = new PingAPI(client, metricRegistry, baseUri);
        lukeAPI = new LukeAPI(client, metricRegistry, baseUri);
    }

    @Override
    public String getBaseUri(boolean lb) {
        // The lb flag is ignored because there is only one endpoint.
        return baseUri;
    }

    @Override
    public Collection<String> listCollections() throws Exception {
        // The keys of the core status map are core names, so each core on the server is reported
        // as a collection.
        return coreAdminAPI.getAllCoreStatus().status.keySet();
    }

    @Override
    public boolean isCloud() {
        return false;
    }

    @Override
    public CoreAdminAPI getCoreAdminAPI() {
        return coreAdminAPI;
    }

    @Override
    public SearchAPI getSearchAPI() {
        return searchAPI;
    }

    @Override
    public SchemaAPI getSchemaAPI() {
        return schemaAPI;
    }

    @Override
    public MBeanAPI getMBeanAPI() {
        return mbeanAPI;
    }

    @Override
    public InfoAPI getInfoAPI() {
        return infoAPI;
    }

    public LukeAPI getLukeAPI() { return lukeAPI; }

    @Override
    public PingAPI getPingAPI() {
        return pingAPI;
    }

    @Override
    public void close() throws IOException {
        // noop
    }
}
