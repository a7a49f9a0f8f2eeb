package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.aggregation.AggregationType;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * The aggregator service: stored aggregations; a job runs one over a collection
 * (POST jobs/{collection}/{id}, called through schedules).
 */
@ServiceName("aggregator")
@Path("/aggregator")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface SignalAggregatorClientResource {

  /** Ids of the stored aggregations. */
  @GET
  @Path("aggregations")
  List<String> listAggregations() throws RESTError;

  @POST
  @Path("aggregations")
  void postAggregation(AggregationType aggregation) throws RESTError;
}
