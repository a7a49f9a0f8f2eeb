/*
 * Builds Jersey 1 clients that read and write entities with the ObjectMapper passed in and report
 * each request to a shared Timer. create registers the two mapper-backed providers, builds the
 * client from that config, and then puts a timing filter ahead of the client's own handler.
 */
package com.ixsadex.apollo.common;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.ixsadex.apollo.rest.ObjectMapperJaxRsProvider;
import com.ixsadex.apollo.rest.providers.PipelineDocumentEntityProvider;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.ClientFilter;

import shaded.org.codehaus.jackson.map.ObjectMapper;

/**
 * Jersey clients that read and write JSON with the service's ObjectMapper and time their requests.
 */
public class JerseyClientFactory {

  public static Client create(MetricRegistry metricRegistry, ObjectMapper mapper) {
    ClientConfig config = new DefaultClientConfig();
    config.getSingletons().add(new ObjectMapperJaxRsProvider(mapper));
    // pipeline documents (application/vnd.ixsadex-document) sent to and read from index pipelines
    config.getSingletons().add(new PipelineDocumentEntityProvider(mapper));
    Client client = Client.create(config);
    // MetricRegistry.timer returns the existing timer when the name is already registered, so
    // every client made here adds to the same
    // "com.ixsadex.apollo.common.JerseyClientFactory.requests" timer.
    final Timer timer = metricRegistry.timer(MetricRegistry.name(JerseyClientFactory.class, "requests"));
    client.addFilter(new ClientFilter() {
      @Override
      public ClientResponse handle(ClientRequest request) throws ClientHandlerException {
        // The timer starts before the request is passed on and stops in finally, so requests that
        // throw are timed as well.
        Timer.Context context = timer.time();
        try {
          return getNext().handle(request);
        } finally {
          context.stop();
        }
      }
    });
    return client;
  }
}
