/*
 * Declares the usage REST calls: metric values for the whole cluster or, with local=true, for one
 * node; the cluster's id; and named counters that can be listed, read and incremented. Bodies and
 * responses are JSON.
 */
package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.MetricValue;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * Usage metrics of the cluster or of one node, the cluster id and named counters.
 */
@ServiceName("usage")
@Path("/usage")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface UsageClientResource {

  /**
   * Omitted flags take their defaults: local false, includeServerInfo true.
   */
  @GET
  List<MetricValue> getUsageMetrics(@QueryParam("local") @DefaultValue("false") Boolean local,
                                    @QueryParam("includeServerInfo") @DefaultValue("true") Boolean includeServerInfo)
      throws RESTError;

  /**
   * The id comes back as a plain string.
   */
  @GET
  @Path("/id")
  String getUUID() throws RESTError;

  /**
   * Lists the keys of the named counters; each key can be used in the paths below.
   */
  @GET
  @Path("/counters")
  List<String> getCounters() throws RESTError;

  /**
   * The key in the path picks the counter, whose value comes back as a boxed Long.
   */
  @GET
  @Path("/counters/{key}")
  Long getCounter(@PathParam("key") String key) throws RESTError;

  /** Adds the number in the body to the counter. */
  @PUT
  @Path("/counters/{key}")
  void incrementCounter(@PathParam("key") String key, Object value) throws RESTError;
}
