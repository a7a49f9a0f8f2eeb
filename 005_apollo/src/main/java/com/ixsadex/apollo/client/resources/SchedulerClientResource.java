/*
 * Declares the scheduler REST calls that a client proxy maps onto HTTP: list schedules, optionally
 * filtered by creator, add one with POST, and replace one with PUT. Bodies and responses are JSON,
 * as set on the type.
 */
package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.Schedule;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * The scheduler service: stored schedules, each run at its interval.
 */
@ServiceName("scheduler")
@Path("/scheduler")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface SchedulerClientResource {

  /** Schedules of the given creator (both null: all schedules). */
  @GET
  @Path("schedules")
  List<Schedule> getSchedules(@QueryParam("creatorType") String creatorType, @QueryParam("creatorId") String creatorId)
      throws RESTError;

  /**
   * POST goes to the same schedules path that GET lists; nothing is returned, so the caller learns
   * of a failure only through RESTError.
   */
  @POST
  @Path("schedules")
  void addSchedule(Schedule schedule) throws RESTError;

  /**
   * The id in the path names the schedule to replace; the body carries its new contents.
   */
  @PUT
  @Path("schedules/{id}")
  void updateSchedule(@PathParam("id") String id, Schedule schedule) throws RESTError;
}
