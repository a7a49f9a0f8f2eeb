/*
 * Declares a mapping from alias to pipeline id within one collection. Each method reads the
 * "collection" path parameter, so an extending interface's @Path must contain a {collection}
 * template.
 */
package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.error.RESTError;

import java.io.IOException;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Profiles of a collection: aliases that name pipelines.
 */
public interface AbstractProfileClientResource {

  /** Alias to pipeline id. */
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  Map<String, String> listProfiles(@PathParam("collection") String collectionId) throws RESTError, IOException;

  /**
   * Returns the pipeline id that the alias names, as JSON.
   */
  @GET
  @Path("{alias}")
  @Produces(MediaType.APPLICATION_JSON)
  String getProfile(@PathParam("collection") String collectionId, @PathParam("alias") String pipelineAlias)
      throws RESTError, IOException;

  /** The body is the pipeline id. */
  @PUT
  @Path("{alias}")
  @Consumes(MediaType.APPLICATION_JSON)
  void addProfile(@PathParam("collection") String collectionId, @PathParam("alias") String pipelineAlias,
                  String pipelineId) throws RESTError, IOException;

  /**
   * DELETE on the alias path, reading the same two path parameters as getProfile.
   */
  @DELETE
  @Path("{alias}")
  void removeProfile(@PathParam("collection") String collectionId, @PathParam("alias") String pipelineAlias)
      throws RESTError, IOException;
}
