/*
 * Declares two subtrees. Under "schema", stage types and their schemas can only be read. Under
 * "instances", stored stage configurations are listed, read, created, replaced and deleted. The
 * replace and delete methods read If-Match, which defaults to the quoted "-1" when the header is
 * missing.
 */
package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.ObjectType;
import com.ixsadex.apollo.rest.IfMatchHeader;

import java.util.Collection;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * Stage types of one pipeline kind (their JSON schemas) and stored stage configurations.
 */
public interface AbstractStageClientResource {

  /** Stage type to its schema. */
  @GET
  @Path("schema")
  @Produces(MediaType.APPLICATION_JSON)
  Map<String, ObjectType> listStageSchemas() throws RESTError;

  /**
   * Returns one stage type's schema, selected by the type path segment.
   */
  @GET
  @Path("schema/{type}")
  @Produces(MediaType.APPLICATION_JSON)
  ObjectType getStageSchema(@PathParam("type") String type) throws RESTError;

  /** Stored stage configurations, all or of one type. */
  @GET
  @Path("instances")
  @Produces(MediaType.APPLICATION_JSON)
  Collection<StageConfig> listStageInstances(@QueryParam("type") String type) throws RESTError;

  /**
   * Returns the stored configuration with this id.
   */
  @GET
  @Path("instances/{id}")
  @Produces(MediaType.APPLICATION_JSON)
  StageConfig getStageInstance(@PathParam("id") String id) throws RESTError;

  /**
   * DELETE with the If-Match header. When the header is absent, the quoted string "-1" is parsed
   * in its place.
   */
  @DELETE
  @Path("instances/{id}")
  void deleteStageInstance(@PathParam("id") String id,
                           @HeaderParam("If-Match") @DefaultValue("\"-1\"") IfMatchHeader ifMatch) throws RESTError;

  /**
   * PUT uses the id in the path and the same If-Match default as deleteStageInstance.
   */
  @PUT
  @Path("instances/{id}")
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  StageConfig createOrUpdateStageInstance(@PathParam("id") String id,
                                          @HeaderParam("If-Match") @DefaultValue("\"-1\"") IfMatchHeader ifMatch,
                                          StageConfig stage) throws RESTError;

  /**
   * POST to "instances" carries no id in the path, unlike the PUT variant.
   */
  @POST
  @Path("instances")
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  StageConfig createStage(StageConfig stageConfig) throws RESTError;
}
