/*
 * Turns a "service" URI into a concrete HTTP call. It looks up the registered instances of the
 * named service under version "v1", picks one at random, and joins that instance's base URI with
 * the URI's raw path and raw query. The method, query params, headers and entity are carried over
 * unchanged into a new CallParams, and the call runs on the Jersey client from the client
 * component.
 */
package com.ixsadex.apollo.call.impl;

import com.google.inject.Inject;
import com.ixsadex.apollo.call.Call;
import com.ixsadex.apollo.call.CallBuilder;
import com.ixsadex.apollo.common.Version;
import com.ixsadex.apollo.common.models.CallParams;
import com.ixsadex.apollo.common.models.ResourceDescriptor;
import com.ixsadex.apollo.component.ClientComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.curator.x.discovery.ServiceInstance;

/**
 * Builds calls to other Apollo services: service://&lt;service name&gt;/&lt;path&gt;?&lt;query&gt; goes over
 * HTTP to &lt;URI of a registered instance of the service&gt;/&lt;path&gt;?&lt;query&gt;, the instance picked at
 * random.
 */
@AutoBindSingleton(multiple = true, baseClass = CallBuilder.class)
public class ServiceCallBuilder implements CallBuilder {

  private final CuratorServiceRegistryComponent serviceRegistry;
  private final ClientComponent clientComponent;

  @Inject
  public ServiceCallBuilder(CuratorServiceRegistryComponent serviceRegistry, ClientComponent clientComponent) {
    this.serviceRegistry = serviceRegistry;
    this.clientComponent = clientComponent;
  }

  @Override
  public Call build(CallParams callParams) throws Exception {
    URI u = new URI(callParams.uri);
    String serviceName = u.getHost() != null ? u.getHost() : u.getAuthority();
    // Only the "v1" registration is looked up. The result is copied into a list so an instance can
    // be picked by index.
    List<ServiceInstance<ResourceDescriptor>> instances = new ArrayList<>(
        serviceRegistry.getService(Version.joinServiceNameAndVersion(serviceName, "v1")));
    // An empty lookup fails the build instead of producing a call with no target.
    if (instances.isEmpty()) {
      throw new Exception("No instance of service '" + serviceName + "' is registered, uri " + callParams.uri);
    }
    // A uniform pick: with three instances, nextInt(3) returns 0, 1 or 2.
    ServiceInstance<ResourceDescriptor> instance = instances.get(ThreadLocalRandom.current().nextInt(instances.size()));
    String base = instance.buildUriSpec();
    String path = u.getRawPath() == null ? "" : u.getRawPath();
    if (base.endsWith("/") && path.startsWith("/")) {
      path = path.substring(1);
    } else if (!base.endsWith("/") && !path.isEmpty() && !path.startsWith("/")) {
      path = "/" + path;
    }

    // The raw query is appended as is, so percent-escapes are not encoded a second time.
    CallParams params = new CallParams(base + path + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery()),
        callParams.method, callParams.queryParams, callParams.headers, callParams.entity);
    return new ServiceCall(clientComponent.getJerseyClient(), params);
  }

  @Override
  public String[] getSchemes() {
    return new String[]{"service"};
  }
}
