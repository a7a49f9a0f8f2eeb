package com.ixsadex.apollo.solr.client;

import com.codahale.metrics.MetricRegistry;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.IOException;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Client for Solr's core admin endpoint, /admin/cores.
 */
public class CoreAdminAPI extends BaseSolrAPI {

  private static final String url = "/admin/cores";

  CoreAdminAPI(Client client, MetricRegistry metricRegistry, String baseUri) {
    super(client, metricRegistry, baseUri);
  }

  CoreAdminAPI(Client client, MetricRegistry metricRegistry, SolrLoadBalancer loadBalancer) {
    super(client, metricRegistry, loadBalancer);
  }

  /**
   * STATUS of every core of the node, including the cores that failed to load.
   */
  public CoreStatus getAllCoreStatus() throws SolrAPIException, IOException {
    MultivaluedMap<String, String> params = new MultivaluedMapImpl();
    params.add("action", "STATUS");
    return doGetRequest(url, params, CoreStatus.class);
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class CoreStatus {
    /** core name to load error */
    public Map<String, String> initFailures;
    /** core name to its status (name, instanceDir, index, ...) */
    public Map<String, Map<String, Object>> status;

    @Override
    public String toString() {
      return "CoreStatus{cores=" + (status == null ? null : status.keySet()) + ", initFailures=" + initFailures + "}";
    }
  }
}
