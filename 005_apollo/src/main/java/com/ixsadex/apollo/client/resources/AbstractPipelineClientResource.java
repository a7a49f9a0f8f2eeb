/*
 * Declares the JAX-RS operations shared by each kind of pipeline resource; the subinterfaces add
 * the @Path and service name. Bodies and results are JSON. Replacing or deleting a pipeline also
 * reads the If-Match header into an IfMatchHeader.
 */
package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.pipeline.Pipeline;
import com.ixsadex.apollo.rest.IfMatchHeader;

import java.util.Collection;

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
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

/**
 * Pipeline definitions of one kind: list, read, create, replace, delete, rebuild.
 */
public interface AbstractPipelineClientResource {

  /**
   * GET on the resource root, with no id in the path.
   */
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  Collection<Pipeline> listPipelines() throws RESTError;

  @GET
  @Path("{id}")
  @Produces(MediaType.APPLICATION_JSON)
  Pipeline getPipeline(@PathParam("id") String id) throws RESTError;

  /**
   * POST to the root takes no id from the path, unlike createOrUpdatePipeline.
   */
  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  Pipeline createPipeline(Pipeline pipeline) throws RESTError;

  /**
   * When the request has no If-Match header, the quoted string "-1" is parsed into IfMatchHeader
   * in its place.
   */
  @DELETE
  @Path("{id}")
  void deletePipeline(@PathParam("id") String id,
                      @HeaderParam(HttpHeaders.IF_MATCH) @DefaultValue("\"-1\"") IfMatchHeader ifMatch) throws RESTError;

  /**
   * PUT addresses the pipeline by the id in the path and uses the same If-Match default as
   * deletePipeline.
   */
  @PUT
  @Path("{id}")
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  Pipeline createOrUpdatePipeline(@PathParam("id") String id,
                                  @HeaderParam(HttpHeaders.IF_MATCH) @DefaultValue("\"-1\"") IfMatchHeader ifMatch,
                                  Pipeline pipeline) throws RESTError;

  /** Rebuilds the running pipeline from its stored definition. */
  @PUT
  @Path("{id}/refresh")
  void refreshPipeline(@PathParam("id") String id) throws RESTError;
}
