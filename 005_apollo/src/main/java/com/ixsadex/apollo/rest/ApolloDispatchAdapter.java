/*
 * Wraps Jersey's dispatch of resource methods in two layers. The constructor starts a ServiceCache
 * on the discovery path /services and registers its shutdown with CloseableRegistry. adapt then
 * wraps the framework's provider in a StatefulResourceMethodDispatchProvider, which shares that
 * cache, the client, the job store factory, the mapper and the metrics. Each dispatcher that layer
 * creates is wrapped in an AuditRequestDispatcher, so auditing sits outside the stateful handling.
 */
package com.ixsadex.apollo.rest;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.ixsadex.apollo.audit.AuditRequestDispatcher;
import com.ixsadex.apollo.client.ServiceCache;
import com.ixsadex.apollo.common.CloseableRegistry;
import com.ixsadex.apollo.component.AuditComponent;
import com.ixsadex.apollo.component.ClientComponent;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.service.stateful.StatefulJobStoreFactory;
import com.ixsadex.apollo.service.stateful.StatefulResourceMethodDispatchProvider;
import com.sun.jersey.api.model.AbstractResourceMethod;
import com.sun.jersey.spi.container.ResourceMethodDispatchAdapter;
import com.sun.jersey.spi.container.ResourceMethodDispatchProvider;
import com.sun.jersey.spi.dispatch.RequestDispatcher;

import java.io.Closeable;
import java.io.IOException;

import javax.ws.rs.ext.Provider;

import shaded.org.codehaus.jackson.map.ObjectMapper;

/**
 * Wraps the dispatch of every resource method: {@link Stateful} methods are redirected to the node
 * that owns their job or broadcast to all nodes, and every call is offered to the audit log.
 */
@Provider
public class ApolloDispatchAdapter implements ResourceMethodDispatchAdapter {

  private final AuditComponent auditComponent;
  private final ClientComponent clientComponent;
  private final StatefulJobStoreFactory jobStoreFactory;
  private final ObjectMapper objectMapper;
  private final MetricRegistry metricRegistry;
  private final ServiceCache serviceCache;

  @Inject
  public ApolloDispatchAdapter(AuditComponent auditComponent,
                               CuratorComponent curatorComponent,
                               ClientComponent clientComponent,
                               StatefulJobStoreFactory jobStoreFactory,
                               ObjectMapper objectMapper,
                               MetricRegistry metricRegistry) throws Exception {
    this.auditComponent = auditComponent;
    this.clientComponent = clientComponent;
    this.jobStoreFactory = jobStoreFactory;
    this.objectMapper = objectMapper;
    this.metricRegistry = metricRegistry;
    // the instances of this node's services, where stateful requests are sent
    final ServiceCache cache = new ServiceCache(curatorComponent.get(), "/services");
    // The cache is started once, here in the constructor, so every provider built later by adapt
    // gets the same started cache.
    cache.init();
    // Shutdown is registered for later rather than run here. close turns any exception from
    // shutdown into an IOException, since Closeable allows only that checked type.
    CloseableRegistry.register(new Closeable() {
      @Override
      public void close() throws IOException {
        try {
          cache.shutdown();
        } catch (Exception e) {
          throw new IOException(e);
        }
      }
    });
    this.serviceCache = cache;
  }

  @Override
  public ResourceMethodDispatchProvider adapt(ResourceMethodDispatchProvider provider) {
    // A new stateful layer is built on each adapt call, around whatever provider Jersey passes in,
    // and it reuses the one cache held in the field.
    final ResourceMethodDispatchProvider stateful = new StatefulResourceMethodDispatchProvider(provider, serviceCache,
      clientComponent, jobStoreFactory, objectMapper, metricRegistry);
    return new ResourceMethodDispatchProvider() {
      @Override
      public RequestDispatcher create(AbstractResourceMethod method) {
        // When the inner providers give no dispatcher for the method, null is returned as is, and
        // no audit wrapper is built around it.
        RequestDispatcher dispatcher = stateful.create(method);
        return dispatcher == null ? null : new AuditRequestDispatcher(dispatcher, method, auditComponent);
      }
    };
  }
}
