/*
 * Declares only the two constructors of a BaseSolrAPI client, for a fixed base URI or a
 * SolrLoadBalancer. It adds no requests of its own.
 */
package com.ixsadex.apollo.solr.client;

import com.codahale.metrics.MetricRegistry;
import com.sun.jersey.api.client.Client;

/**
 * Client for a core's /admin/mbeans statistics.
 */
public class MBeanAPI extends BaseSolrAPI {

  MBeanAPI(Client client, MetricRegistry metricRegistry, String baseUri) {
    super(client, metricRegistry, baseUri);
  }

  MBeanAPI(Client client, MetricRegistry metricRegistry, SolrLoadBalancer loadBalancer) {
    super(client, metricRegistry, loadBalancer);
  }
}
