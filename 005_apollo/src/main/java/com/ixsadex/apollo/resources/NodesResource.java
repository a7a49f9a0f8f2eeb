/*
 * Serves read-only JSON GET endpoints under /nodes that report what the inherited service registry
 * knows: services with their URIs, hosts with their services, and the list of hosts. Each endpoint
 * passes the registry's result straight through and turns any exception it raises into a 500
 * RESTError.
 */
package com.ixsadex.apollo.resources;

import com.google.inject.Inject;
import com.ixsadex.apollo.client.resources.NodesClientResource;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.spi.resource.Singleton;

import java.net.URI;
import java.util.Collection;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Singleton
@ServiceName("nodes")
@Path("/nodes")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class NodesResource extends CuratorRegisteredResource implements NodesClientResource {
  @Inject
  public NodesResource(
      CuratorServiceRegistryComponent serviceRegistry,
      HistoryStore store, ConfigurationComponent config,
      ServletContext context
  ) throws Exception {
    super(serviceRegistry, store, config, context);
  }

  @Override
  @GET
  @Path("up")
  public Map<String, Collection<URI>> up() throws RESTError {
    try {
      // The map is keyed by service name, and each value holds that service's registered URIs.
      return serviceRegistry.getServiceURIs();
    } catch (Exception e) {
      // Any registry failure becomes a 500 carrying the ZooKeeper error code.
      throw new RESTError(ClientResponse.Status.INTERNAL_SERVER_ERROR, Errors.ZooKeeper, e);
    }
  }

  @Override
  @GET
  @Path("upByHost")
  public Map<URI, Collection<String>> upByHost() throws RESTError {
    try {
      // This is the inverse grouping of up(): each host URI maps to the service names found on it.
      return serviceRegistry.getServicesByHost();
    } catch (Exception e) {
      throw new RESTError(ClientResponse.Status.INTERNAL_SERVER_ERROR, Errors.ZooKeeper, e);
    }
  }

  @Override
  @GET
  @Path("hosts")
  public Collection<String> hosts() throws RESTError {
    try {
      return serviceRegistry.getHosts();
    } catch (Exception e) {
      // Failures here are tagged Errors.General, while up and upByHost use Errors.ZooKeeper.
      throw new RESTError(ClientResponse.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
    }
  }
}
