/*
 * Declares history at two levels: per service, and per item within a service. Each level has a GET
 * and a DELETE on the collective path, plus GET, PUT and DELETE on one entry. A PUT takes a
 * HistoryEvent body.
 */
package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.History;
import com.ixsadex.apollo.common.models.HistoryEvent;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * History of services and of the items of a service.
 */
@ServiceName("history")
@Path("/history")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface HistoryClientResource {

  /**
   * GET on the root path returns one string per entry. The DELETE on the same path is
   * clearAllServiceHistory.
   */
  @GET
  List<String> listAllServiceHistory() throws RESTError;

  @DELETE
  void clearAllServiceHistory() throws RESTError;

  @GET
  @Path("{service}")
  History getServiceHistory(@PathParam("service") String service) throws RESTError;

  @PUT
  @Path("{service}")
  void addServiceHistory(@PathParam("service") String service, HistoryEvent event) throws RESTError;

  @DELETE
  @Path("{service}")
  void clearServiceHistory(@PathParam("service") String service) throws RESTError;

  /**
   * Returns strings for the items of one service. The DELETE on the same path is
   * clearAllItemsHistory.
   */
  @GET
  @Path("{service}/items")
  List<String> listAllItemsHistory(@PathParam("service") String service) throws RESTError;

  @DELETE
  @Path("{service}/items")
  void clearAllItemsHistory(@PathParam("service") String service) throws RESTError;

  @GET
  @Path("{service}/items/{item}")
  History getItemHistory(@PathParam("service") String service, @PathParam("item") String item) throws RESTError;

  /**
   * Adds an event for one item, addressed by both the service and the item path segments.
   */
  @PUT
  @Path("{service}/items/{item}")
  void addItemHistory(@PathParam("service") String service, @PathParam("item") String item, HistoryEvent event)
      throws RESTError;

  @DELETE
  @Path("{service}/items/{item}")
  void clearItemHistory(@PathParam("service") String service, @PathParam("item") String item) throws RESTError;
}
