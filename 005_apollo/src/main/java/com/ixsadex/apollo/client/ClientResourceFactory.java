/*
 * Builds Java dynamic proxies that turn calls on @ServiceName-annotated resource interfaces into
 * HTTP requests to service instances found through Curator service discovery. A ServiceCache is
 * built on the namespaced Curator client and the service path, initialized in the constructor, and
 * used for every lookup, which always asks for version "v1". newResource gets a ServiceProvider
 * whose strategy picks an instance on each proxied call, while newResources binds one proxy to
 * each instance listed at creation time. All proxies share the factory's Jersey client. close
 * shuts the cache down first, then closes the Curator and Jersey clients only if the factory
 * created them.
 */
package com.ixsadex.apollo.client;

import com.codahale.metrics.MetricRegistry;
import com.google.common.base.Throwables;
import com.ixsadex.apollo.common.ApolloCuratorFrameworkFactory;
import com.ixsadex.apollo.common.JerseyClientFactory;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.jackson.ObjectMapperFactory;
import com.ixsadex.apollo.common.models.ResourceDescriptor;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.core.header.InBoundHeaders;
import com.sun.jersey.core.header.OutBoundHeaders;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.curator.x.discovery.ProviderStrategy;
import org.apache.curator.x.discovery.ServiceInstance;
import org.apache.curator.x.discovery.ServiceProvider;
import org.apache.curator.x.discovery.strategies.RoundRobinStrategy;
import org.apache.curator.x.discovery.strategies.StickyStrategy;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * A factory for creating remote resources. Will automatically find the right
 * service instance to communicate with based on the service name and path.
 */
public class ClientResourceFactory implements Closeable {
  private static final Logger LOG = LoggerFactory.getLogger(ClientResourceFactory.class);

  /**
   * Receives a new provider-backed proxy each time the cache reports the listened-for service as
   * available (see addListener).
   */
  public interface ResourceAvailableCallback<T> {
    public void available(T resource);
  }

  /**
   * Unchecked exception for a failed lookup, a null provider or an empty instance list; it keeps
   * the service name so callers can tell which service failed.
   */
  public static class ServiceNotAvailableException extends RuntimeException {
    final private static long serialVersionUID = -7678635038754743671L;
    final String serviceName;

    public ServiceNotAvailableException(String serviceName){
      super("Service '" + serviceName + "' is not available");
      this.serviceName = serviceName;
    }

    public ServiceNotAvailableException(String serviceName, Exception e){
      super("Service '" + serviceName + "' is not available", e);
      this.serviceName = serviceName;
    }

    public String getServiceName() {
      return serviceName;
    }
  }

  /**
   * Shared by every lookup in this factory; it is initialized in the constructor and shut down in
   * close.
   */
  private final ServiceCache cache;
  /**
   * Passed to every getServiceProvider call, so all provider-backed proxies from this factory use
   * the same instance-selection rule.
   */
  private final ProviderStrategy<ResourceDescriptor> strategy;
  private final CuratorFramework curator;
  /**
   * True only through newClientFactory; it tells close to close curator as well.
   */
  private final boolean managedCurator;
  private final Client client;
  /**
   * Same ownership rule for client, which close destroys when this is true.
   */
  private final boolean managedJersey;

  /**
   * Creates a REST resource factory whose CuratorFramework and Jersey client are managed externally.
   *
   * @param curator to get the service from
   * @param curatorNamespace namespace the services are registered under
   * @param servicePath path where all the services live
   * @param strategy strategy for choosing a service instance
   * @param client jersey client construction
   */
  public ClientResourceFactory(CuratorFramework curator, String curatorNamespace,
      String servicePath, ProviderStrategy<ResourceDescriptor> strategy, Client client) {
    // The caller keeps ownership of both clients, so close here only shuts the cache down.
    this(curator, curatorNamespace, servicePath, strategy, client, false, false);
  }

  /**
   * Creates a REST resource factory.
   *
   * @param curator to get the service from
   * @param curatorNamespace namespace the services are registered under
   * @param servicePath path where all the services live
   * @param strategy strategy for choosing a service instance
   * @param client jersey client construction
   * @param managedCurator should the CuratorFramework be closed with this.close() or externally
   * @param managedJersey
   *              should the Jersey client be destroyed with this.close() or externally
   */
  private ClientResourceFactory(CuratorFramework curator, String curatorNamespace, String servicePath,
                                ProviderStrategy<ResourceDescriptor> strategy, Client client, boolean managedCurator,
                                boolean managedJersey) {
    // The cache gets a namespace-scoped view of the Curator client, and the unscoped client is
    // kept so close can close it.
    this.cache = new ServiceCache(curator.usingNamespace(curatorNamespace), servicePath);
    this.strategy = strategy;
    this.curator = curator;
    this.client = client;
    this.managedCurator = managedCurator;
    this.managedJersey = managedJersey;

    try {
      cache.init();
    } catch (Exception e) {
      LOG.error("Error starting ServiceCache: ", e);
      // Throwables.propagate rethrows unchecked exceptions as they are and wraps checked ones in
      // RuntimeException, so construction fails rather than returning a factory with an
      // uninitialized cache.
      Throwables.propagate(e);
    }
  }

  public Client getJerseyClient(){
    return client;
  }
  /**
   * Each proxy is pinned to one instance instead of choosing one per call. All proxies in the list
   * share the same headersOut object, so after several calls it holds the headers of the most
   * recent response from any of them.
   */
  public <C> List<C> newResources(final Class<C> resourceInterface, OutBoundHeaders headersIn,
                                  InBoundHeaders headersOut) {
    String serviceName = getServiceName(resourceInterface);

    if (serviceName == null){
      throw new RuntimeException("Client resource is missing required @ServiceName annotation");
    }

    // One proxy bound to each known instance, bypassing the ServiceProvider
    List<ServiceInstance<ResourceDescriptor>> instances;
    try {
      // A lookup exception becomes ServiceNotAvailableException with the cause; a null or empty
      // list raises the same exception without one.
      instances = cache.getServiceInstances(serviceName, "v1");
    } catch (Exception e) {
      throw new ServiceNotAvailableException(serviceName, e);
    }

    if (instances == null || instances.isEmpty()) {
      throw new ServiceNotAvailableException(serviceName);
    }

    LOG.debug(instances.size() + " ServiceInstance-s for " + serviceName);
    List<C> res = new ArrayList<>();
    for (ServiceInstance<ResourceDescriptor> instance : instances) {
      // The class loader is read inside doPrivileged, so the lookup runs with this code's
      // permissions when a security manager is installed.
      res.add((C) Proxy.newProxyInstance(AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
                    public ClassLoader run() {
                      return resourceInterface.getClassLoader();
                    }
                  }),
              new Class[]{resourceInterface},
              new ClientResourceProxy(client, headersIn, headersOut, instance)));
    }

    return res;
  }

  /**
   * The response headers go into a new InBoundHeaders that the caller never sees.
   */
  public <C> List<C> newResources(final Class<C> resourceInterface, OutBoundHeaders headersIn) {
    return newResources(resourceInterface, headersIn, new InBoundHeaders());
  }

  /**
   * Sends no extra request headers and discards the response headers.
   */
  public <C> C newResource(final Class<C> resourceInterface) {
    return newResource(resourceInterface, new OutBoundHeaders());
  }

  /**
   * The provider is resolved once here. The proxy then asks it for an instance on every method
   * call, so successive calls can reach different instances depending on the strategy.
   */
  public <C> C newResource(final Class<C> resourceInterface, OutBoundHeaders headersIn,
      InBoundHeaders headersOut) {
    ServiceProvider<ResourceDescriptor> provider;
    String serviceName = getServiceName(resourceInterface);

    if (serviceName == null){
      throw new IllegalArgumentException("Client resource is missing required @ServiceName annotation");
    }

    try {
      provider = cache.getServiceProvider(serviceName, "v1", strategy);
    } catch (Exception e) {
      throw new ServiceNotAvailableException(serviceName, e);
    }

    if (provider == null) {
      throw new ServiceNotAvailableException(serviceName);
    }

    return createProxy(resourceInterface, headersIn, headersOut, serviceName, provider);
  }

  /**
   * serviceName is passed to the proxy so that its ServiceNotAvailableException messages name the
   * service.
   */
  private <C> C createProxy(final Class<C> resourceInterface, OutBoundHeaders headersIn,
      InBoundHeaders headersOut, String serviceName, ServiceProvider<ResourceDescriptor> provider) {
    return (C)Proxy.newProxyInstance(AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
          public ClassLoader run() {
            return resourceInterface.getClassLoader();
          }
        }),
      new Class[] { resourceInterface },
      new ClientResourceProxy(client, headersIn, headersOut, provider, serviceName));
  }

  public <C> C newResource(final Class<C> resourceInterface, OutBoundHeaders headersIn) {
    return newResource(resourceInterface, headersIn, new InBoundHeaders());
  }

  /**
   * The ServiceInstance passed by the cache is ignored. The callback gets a fresh newResource
   * proxy with empty request headers, which picks its own instance on each call.
   */
  public <C> void addListener(final Class<C> resourceInterface, final ResourceAvailableCallback<C> callback) {
    ServiceName serviceName = resourceInterface.getAnnotation(ServiceName.class);

    cache.onAvailable(serviceName.value(), "v1", new ServiceCache.ServiceAvailableCallback() {
      @Override
      public void available(ServiceInstance<ResourceDescriptor> resource) {
        callback.available(newResource(resourceInterface));
      }
    });
  }

  @Override
  public void close() throws IOException {
    // Order matters. If the cache shutdown throws, the IOException leaves close before the managed
    // Curator and Jersey clients are released.
    LOG.info("Shutting down service cache");
    try {
      cache.shutdown();
    } catch (Exception e) {
      throw new IOException("Could not shutdown ServiceProviderCache", e);
    }

    if (managedCurator) {
      LOG.info("Closing managed CuratorFramework");
      curator.close();
    }

    if (managedJersey) {
      LOG.info("Closing managed Jersey client");
      client.destroy();
    }
  }

  /**
   * Creates a new client factory with a sticky strategy.
   */
  public static ClientResourceFactory newStickyClientFactory(String zkConnect, String curatorNamespace){
    // StickyStrategy returns the same instance until it is no longer available, then uses the
    // wrapped round-robin strategy to pick the next one.
    ProviderStrategy<ResourceDescriptor> strategy = new StickyStrategy<>(new RoundRobinStrategy<ResourceDescriptor>());
    return newClientFactory(zkConnect, curatorNamespace, strategy);
  }

  /**
   * Creates a new client factory with a round-robin strategy.
   */
  public static ClientResourceFactory newRoundRobinClientFactory(String zkConnect, String curatorNamespace){
    // Cycles through the registered instances on successive getInstance calls.
    ProviderStrategy<ResourceDescriptor> strategy = new RoundRobinStrategy<>();
    return newClientFactory(zkConnect, curatorNamespace, strategy);
  }

  /**
   * Creates a new client factory that owns and closes its own CuratorFramework
   * and Jersey client.
   *
   * @param zkConnect zookeeper host connection string
   * @param curatorNamespace namespace the services are registered under
   * @param strategy a non-null node provider strategy
   */
  public static ClientResourceFactory newClientFactory(String zkConnect, String curatorNamespace,
      ProviderStrategy<ResourceDescriptor> strategy) {
    // The retry policy waits about 1000 ms before the first retry and at most 3 retries are made,
    // with the wait growing on each retry.
    CuratorFramework curator = ApolloCuratorFrameworkFactory.newClient(zkConnect,
        new ExponentialBackoffRetry(1000, 3));

    // The client must be started here because the constructor initializes the cache through it
    // right away.
    curator.start();

    // Services are looked up under "/services". Each factory gets its own MetricRegistry, and the
    // two true flags make close release both clients.
    return new ClientResourceFactory(curator, curatorNamespace, "/services", strategy,
        JerseyClientFactory.create(new MetricRegistry(), ObjectMapperFactory.create()), true, true);
  }

  /**
   * Each call goes through the same provider lookup, so it can throw IllegalArgumentException or
   * ServiceNotAvailableException before the strategy picks an instance.
   */
  public ServiceInstance<ResourceDescriptor> getInstance(Class<?> resourceInterface) throws Exception {
    return getProvider(resourceInterface).getInstance();
  }

  /**
   * Returns every instance the provider currently knows, ignoring the strategy.
   */
  public Collection<ServiceInstance<ResourceDescriptor>> getInstances(Class<?> resourceInterface) throws Exception {
    return getProvider(resourceInterface).getAllInstances();
  }

  /**
   * Same lookup as newResource, exposed so callers can query instances directly without building a
   * proxy.
   */
  public ServiceProvider<ResourceDescriptor> getProvider(Class<?> resourceInterface) {
    ServiceProvider<ResourceDescriptor> provider;
    String serviceName = getServiceName(resourceInterface);
    if (serviceName == null){
      throw new IllegalArgumentException("Client resource is missing required @ServiceName annotation");
    }
    try {
      provider = cache.getServiceProvider(serviceName, "v1", strategy);
    } catch (Exception e) {
      throw new ServiceNotAvailableException(serviceName, e);
    }
    if (provider == null) {
      throw new ServiceNotAvailableException(serviceName);
    }
    return provider;
  }

  /**
   * Returns null rather than throwing when the annotation is absent; callers decide which
   * exception to raise.
   */
  public static String getServiceName(Class<?> resourceInterface) {
    ServiceName name = resourceInterface.getAnnotation(ServiceName.class);
    if (name == null) {
      return null;
    }
    return name.value();
  }



}
