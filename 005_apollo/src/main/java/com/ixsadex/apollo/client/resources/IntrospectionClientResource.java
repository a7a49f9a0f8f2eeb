package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.ResourceDescriptor;

import java.util.Map;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * Descriptions of the registered services and their methods.
 */
@ServiceName("introspect")
@Path("/introspect")
public interface IntrospectionClientResource {

  @GET
  @Path("{service}")
  @Produces(MediaType.APPLICATION_JSON)
  ResourceDescriptor getServiceInstance(@PathParam("service") String service) throws RESTError;

  /** All registered services, or with local=true the services of this node's application. */
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  Map<String, ResourceDescriptor> listServices(@QueryParam("local") @DefaultValue("false") Boolean local)
      throws RESTError;
}
