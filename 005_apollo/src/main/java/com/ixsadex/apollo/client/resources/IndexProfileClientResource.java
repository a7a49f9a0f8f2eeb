/*
 * Adds indexing and debugging by alias to the profile operations, under
 * /collections/{collection}/index-profiles; that path supplies the collection parameter the
 * profile methods read. Instead of one method per body format, every non-document body goes
 * through index, which receives the Content-Type header as a MediaType. Every method here also
 * receives an AuthorizationContext. bufferDocsForSolr defaults to false, unlike in
 * IndexPipelineClientResource.
 */
package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.rest.RequestParams;
import com.ixsadex.apollo.security.AuthorizationContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

/**
 * Index profiles of a collection, and indexing through the pipeline an alias names.
 */
@ServiceName("index-profiles")
@Path("/collections/{collection}/index-profiles")
public interface IndexProfileClientResource extends AbstractProfileClientResource {

  @POST
  @Path("{alias}/index")
  @Produces({"application/vnd.ixsadex-document;qs=0.9", MediaType.APPLICATION_JSON, "application/vnd.solr-document"})
  @Consumes({"application/vnd.ixsadex-document;qs=0.9", "application/vnd.solr-document"})
  List<PipelineDocument> indexPipelineDocument(@PathParam("collection") String collectionId,
                                               @PathParam("alias") String pipelineAlias,
                                               @QueryParam("simulate") @DefaultValue("false") Boolean simulate,
                                               @QueryParam("echo") @DefaultValue("true") Boolean echo,
                                               @QueryParam("bufferDocsForSolr") @DefaultValue("false") Boolean bufferDocsForSolr,
                                               @QueryParam("eventsCollection") String eventsCollection,
                                               @QueryParam("eventsPipeline") String eventsPipeline,
                                               @QueryParam("eventTypes") String eventTypes,
                                               List<PipelineDocument> documents,
                                               @Context RequestParams params,
                                               @Context AuthorizationContext context) throws RESTError, IOException;

  @POST
  @Path("{alias}/index")
  @Produces({"application/vnd.ixsadex-document;qs=0.9", MediaType.APPLICATION_JSON, "application/vnd.solr-document"})
  @Consumes({"application/json", "text/json", "text/csv", "application/*", "text/*"})
  List<PipelineDocument> index(@PathParam("collection") String collectionId,
                               @PathParam("alias") String pipelineAlias,
                               @HeaderParam("Content-Type") MediaType contentType,
                               @QueryParam("simulate") @DefaultValue("false") Boolean simulate,
                               @QueryParam("echo") @DefaultValue("true") Boolean echo,
                               @QueryParam("bufferDocsForSolr") @DefaultValue("false") Boolean bufferDocsForSolr,
                               @QueryParam("eventsCollection") String eventsCollection,
                               @QueryParam("eventsPipeline") String eventsPipeline,
                               @QueryParam("eventTypes") String eventTypes,
                               InputStream entityStream,
                               @Context RequestParams params,
                               @Context AuthorizationContext context) throws RESTError, IOException;

  /**
   * Accepts JSON or the ixsadex document type, but not solr-document. It returns the response type
   * nested in IndexPipelineClientResource, so both debug endpoints give the same shape.
   */
  @POST
  @Path("{alias}/debug")
  @Produces({"application/vnd.ixsadex-document;qs=0.9", MediaType.APPLICATION_JSON, "application/vnd.solr-document"})
  @Consumes({"application/vnd.ixsadex-document;qs=0.9", MediaType.APPLICATION_JSON})
  IndexPipelineClientResource.IndexPipelineDebugResponse debug(@PathParam("collection") String collectionId,
                                                               @PathParam("alias") String pipelineAlias,
                                                               @QueryParam("simulate") @DefaultValue("false") Boolean simulate,
                                                               @QueryParam("echo") @DefaultValue("true") Boolean echo,
                                                               @QueryParam("bufferDocsForSolr") @DefaultValue("false") Boolean bufferDocsForSolr,
                                                               @QueryParam("eventsCollection") String eventsCollection,
                                                               @QueryParam("eventsPipeline") String eventsPipeline,
                                                               @QueryParam("eventTypes") String eventTypes,
                                                               List<PipelineDocument> documents,
                                                               @Context RequestParams params,
                                                               @Context AuthorizationContext context) throws RESTError, IOException;
}
