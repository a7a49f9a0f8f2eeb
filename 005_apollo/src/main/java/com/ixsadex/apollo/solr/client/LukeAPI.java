/*
 * Declares only the two constructors of a BaseSolrAPI client, one bound to a fixed base URI and
 * one to a SolrLoadBalancer. No requests are defined here.
 */
package com.ixsadex.apollo.solr.client;

import com.codahale.metrics.MetricRegistry;
import com.sun.jersey.api.client.Client;

/**
 * Client for a core's /admin/luke index information.
 */
public class LukeAPI extends BaseSolrAPI {

  LukeAPI(Client client, MetricRegistry metricRegistry, String baseUri) {
    super(client, metricRegistry, baseUri);
  }

  LukeAPI(Client client, MetricRegistry metricRegistry, SolrLoadBalancer loadBalancer) {
    super(client, metricRegistry, loadBalancer);
  }
}
