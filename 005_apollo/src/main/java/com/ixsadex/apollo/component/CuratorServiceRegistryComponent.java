/*
 * Registers, unregisters and looks up service instances through a Curator ServiceDiscovery rooted
 * at "/services", with a ResourceDescriptor payload on each instance. The discovery object is
 * built in the constructor from the client held by CuratorComponent, started in the WhenReady init
 * method and closed in the PreDestroy shutdown method. Each query method asks the discovery for
 * the current service names and then for each name's instances on every call, so results are
 * rebuilt from scratch and nothing is cached between calls.
 */
package com.ixsadex.apollo.component;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.models.ResourceDescriptor;
import com.ixsadex.apollo.startup.WhenReady;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.PreDestroy;

import org.apache.curator.x.discovery.ServiceDiscovery;
import org.apache.curator.x.discovery.ServiceDiscoveryBuilder;
import org.apache.curator.x.discovery.ServiceInstance;
import org.apache.curator.x.discovery.ServiceInstanceBuilder;
import org.apache.curator.x.discovery.UriSpec;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@AutoBindSingleton @Singleton
public class CuratorServiceRegistryComponent {
  private static final Logger LOG = LoggerFactory.getLogger(CuratorServiceRegistryComponent.class);
  private final ServiceDiscovery<ResourceDescriptor> discovery;

  @Inject
  public CuratorServiceRegistryComponent(CuratorComponent curatorComponent) {
      // Only builds the discovery; it is not started here, so starting waits for the init method.
      discovery = ServiceDiscoveryBuilder.builder(ResourceDescriptor.class)
          .basePath("/services")
          .client(curatorComponent.get())
          .build();
  }

  @WhenReady
  public void init(CuratorComponent curatorComponent) throws Exception
  {
    LOG.info("Starting service discovery");
    discovery.start();
  }
  @PreDestroy
  public void shutdown() throws Exception
  {
    LOG.info("Shutting down service discovery");
    discovery.close();
  }

  public ServiceInstance<ResourceDescriptor> register(String serviceName, String serviceAddress, int servicePort, ResourceDescriptor payload, String uriSpec) throws Exception {

    ServiceInstanceBuilder<ResourceDescriptor> builder;
    try {
      // ServiceInstance.builder() declares a checked Exception; it is wrapped in a
      // RuntimeException so that this step fails with its own message instead of passing the raw
      // exception up.
      builder = ServiceInstance.builder();
    } catch (Exception e) {
      throw new RuntimeException("Could not initialize Curator ServiceInstance", e);
    }
    ServiceInstance<ResourceDescriptor> instance = builder
        .name(serviceName)
        .address(serviceAddress)
        .port(servicePort)
        .payload(payload)
        .uriSpec(new UriSpec(uriSpec))
        .build();

    discovery.registerService(instance);
    LOG.info("Registered service {} at {}", serviceName, uriSpec);
    return instance;
  }

  public ServiceInstance<ResourceDescriptor> register(ServiceInstance<ResourceDescriptor> instance) throws Exception {
    LOG.info("Registered service {}", instance);
    discovery.registerService(instance);
    return instance;
  }

  public void unregister(ServiceInstance<ResourceDescriptor> instance) throws Exception
  {
    LOG.info("Unregistered service {}", instance.getName());
    discovery.unregisterService(instance);
  }

  public Collection<String> getHosts() throws Exception {
    Collection<String> results = new HashSet<>();
    Map<String, Collection<URI>> serviceURIs = getServiceURIs();
    for (Collection<URI> uris : serviceURIs.values()) {
      for (URI uri : uris) {
        results.add(uri.getHost() + ":" + uri.getPort());
      }
    }
    return results;
  }

  public Map<URI, Collection<String>> getServicesByHost() throws Exception
  {
    Map<URI, Collection<String>> result = new HashMap<>();
    Collection<String> names = discovery.queryForNames();
    for (String name: names) {
      Collection<ServiceInstance<ResourceDescriptor>> instances = discovery.queryForInstances(name);
      if (instances == null || instances.isEmpty()) {
        continue;
      }
      for (ServiceInstance<ResourceDescriptor> instance : instances) {
        URI fullURI = new URI(instance.buildUriSpec());
        URI hostPort = new URI(fullURI.getScheme() + "://" + fullURI.getHost() + ":" + fullURI.getPort());
        Collection<String> services = result.get(hostPort);
        // The first service seen for a host creates that host's set; later names are added to the
        // same set.
        if (services == null) {
          services = new HashSet<>();
          result.put(hostPort, services);
        }
        services.add(name);
      }
    }
    return result;
  }


  public Map<String, Collection<URI>> getServiceURIs() throws Exception {
    Map<String, Collection<URI>> result = new HashMap<>();
    Collection<String> names = discovery.queryForNames();
    for (String name: names)
    {
      // Names from queryForNames should be distinct, so this lookup normally finds nothing and
      // creates a new list for each name.
      Collection<URI> coll = result.get(name);
      if (coll == null)
      {
        coll = new ArrayList<>();
        result.put(name, coll);
      }
      getServiceURIs(name, coll);
    }
    return result;
  }

  public Collection<ServiceInstance<ResourceDescriptor>> getService(String serviceName) throws Exception {
    // The caller gets a read-only view of what queryForInstances returns for this name.
    return Collections.unmodifiableCollection(discovery.queryForInstances(serviceName));
  }

  public Map<String, Collection<ServiceInstance<ResourceDescriptor>>> getServices() throws Exception {
    // LinkedHashMap keeps the services in the order queryForNames returned them.
    Map<String, Collection<ServiceInstance<ResourceDescriptor>>> services = new LinkedHashMap<>();
    Collection<String> names = discovery.queryForNames();
    for (String name: names) {
      services.put(name, Collections.unmodifiableCollection(discovery.queryForInstances(name)));
    }
    return Collections.unmodifiableMap(services);
  }

  /**
   * Appends one URI per instance of the named service to colls. If a query or URI parse throws,
   * the exception is logged and the method returns normally, leaving colls with whatever was added
   * before the failure.
   */
  protected void getServiceURIs(String name, Collection<URI> colls) {
    // get all the instances for the given service
    try {
      Collection<ServiceInstance<ResourceDescriptor>> instances = discovery.queryForInstances(name);
      if (instances == null || instances.isEmpty()) {
        LOG.info("No instances for " + name);
      } else {
        LOG.info("Found {} instances for {}", instances.size(), name);
        for (ServiceInstance<ResourceDescriptor> instance : instances) {
          ResourceDescriptor payload = instance.getPayload();
          LOG.info("Instance: " + instance + " Pay: " + payload);
          colls.add(new URI(instance.buildUriSpec()));
        }
      }

    } catch (Exception e) {
      LOG.error("Exception", e);
    }
  }
}
