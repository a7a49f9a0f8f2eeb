package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;

import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * The connectors service.
 */
@ServiceName("connectors")
@Path("/connectors")
public interface ConnectorsClientResource {

  /** Usage numbers of the connectors (e.g. data sources per type), by name. */
  @GET
  @Path("usage")
  @Produces(MediaType.APPLICATION_JSON)
  Map<String, Long> getUsageNumbers() throws RESTError;
}
