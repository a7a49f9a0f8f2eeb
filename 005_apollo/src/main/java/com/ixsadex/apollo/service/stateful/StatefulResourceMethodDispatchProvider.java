/*
 * Wraps another Jersey dispatch provider and chooses a dispatcher for each resource method based
 * on the method's Stateful annotation. create always asks the wrapped provider first. It then
 * either returns that dispatcher unchanged or hands it to a stateful wrapper, along with the
 * service cache, client component and metric registry held here. The annotation's collectAll flag
 * picks between the two wrappers. Only the broadcast wrapper gets the object mapper, and only the
 * redirecting wrapper gets the job store factory.
 */
package com.ixsadex.apollo.service.stateful;

import com.codahale.metrics.MetricRegistry;
import com.ixsadex.apollo.client.ServiceCache;
import com.ixsadex.apollo.component.ClientComponent;
import com.ixsadex.apollo.rest.Stateful;
import com.sun.jersey.api.model.AbstractResourceMethod;
import com.sun.jersey.spi.container.ResourceMethodDispatchProvider;
import com.sun.jersey.spi.dispatch.RequestDispatcher;

import shaded.org.codehaus.jackson.map.ObjectMapper;

public class StatefulResourceMethodDispatchProvider implements ResourceMethodDispatchProvider {

  private final ResourceMethodDispatchProvider provider;
  private final ServiceCache serviceCache;
  private final ClientComponent clientComponent;
  private final StatefulJobStoreFactory jobStoreFactory;
  private final MetricRegistry metricRegistry;
  private final ObjectMapper objectMapper;

  public StatefulResourceMethodDispatchProvider(final ResourceMethodDispatchProvider provider,
                                                final ServiceCache serviceCache,
                                                final ClientComponent clientComponent,
                                                final StatefulJobStoreFactory jobStoreFactory,
                                                final ObjectMapper objectMapper,
                                                MetricRegistry metricRegistry) {
    this.provider = provider;
    this.serviceCache = serviceCache;
    this.clientComponent = clientComponent;
    this.jobStoreFactory = jobStoreFactory;
    this.metricRegistry = metricRegistry;
    this.objectMapper = objectMapper;
  }

  @Override
  public RequestDispatcher create(AbstractResourceMethod abstractResourceMethod) {
    // The default dispatcher is built even for stateful methods, because both wrappers take it as
    // their delegate.
    final RequestDispatcher defaultDispatcher = provider.create(abstractResourceMethod);
    // The annotation is read from the Java method itself, so it has to be on the resource method;
    // an annotation on the class alone is not seen here.
    final Stateful stateful = abstractResourceMethod.getMethod().getAnnotation(Stateful.class);
    if (stateful != null) {
      if (stateful.collectAll()) {
        return new BroadcastStatefulDispatcher(defaultDispatcher, abstractResourceMethod, serviceCache, clientComponent, metricRegistry, objectMapper);
      }
      return new RedirectingStatefulDispatcher(defaultDispatcher, abstractResourceMethod, serviceCache, clientComponent, metricRegistry, jobStoreFactory);
    }
    return defaultDispatcher;
  }
}
