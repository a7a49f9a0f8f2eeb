package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.rest.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;

/**
 * Index pipelines: their definitions, and indexing data through one into a collection. The four
 * index methods share one path and are told apart by the request content type.
 */
@ServiceName("index-pipelines")
@Path("/index-pipelines")
public interface IndexPipelineClientResource extends AbstractPipelineClientResource {

  /**
   * The CSV body arrives as a raw stream. simulate defaults to false and echo to true.
   * bufferDocsForSolr has no default, so it is null when omitted, whereas the profile resource
   * defaults it to false.
   */
  @POST
  @Path("{id}/collections/{collection}/index")
  @Consumes("text/csv")
  @Produces({"application/vnd.ixsadex-document;qs=0.9", "application/json", "application/vnd.solr-document"})
  List<PipelineDocument> indexCsv(@PathParam("id") String pipelineId,
                                  @PathParam("collection") String collectionId,
                                  @QueryParam("simulate") @DefaultValue("false") Boolean simulate,
                                  @QueryParam("echo") @DefaultValue("true") Boolean echo,
                                  @QueryParam("bufferDocsForSolr") Boolean bufferDocsForSolr,
                                  @QueryParam("eventsCollection") String eventsCollection,
                                  @QueryParam("eventsPipeline") String eventsPipeline,
                                  @QueryParam("eventTypes") String eventTypes,
                                  @QueryParam("stageId") String stageId,
                                  @QueryParam("skipParsing") @DefaultValue("false") Boolean skipParsing,
                                  @Context RequestParams params,
                                  InputStream entityStream) throws RESTError, IOException;

  /**
   * Accepts application/json and text/json. Only this method has autoDetectFormat, which defaults
   * to true.
   */
  @POST
  @Path("{id}/collections/{collection}/index")
  @Consumes({"application/json", "text/json"})
  @Produces({"application/vnd.ixsadex-document;qs=0.9", "application/json", "application/vnd.solr-document"})
  List<PipelineDocument> indexJson(@PathParam("id") String pipelineId,
                                   @PathParam("collection") String collectionId,
                                   @QueryParam("simulate") @DefaultValue("false") Boolean simulate,
                                   @QueryParam("echo") @DefaultValue("true") Boolean echo,
                                   @QueryParam("bufferDocsForSolr") Boolean bufferDocsForSolr,
                                   @QueryParam("eventsCollection") String eventsCollection,
                                   @QueryParam("eventsPipeline") String eventsPipeline,
                                   @QueryParam("eventTypes") String eventTypes,
                                   @QueryParam("stageId") String stageId,
                                   @QueryParam("skipParsing") @DefaultValue("false") Boolean skipParsing,
                                   @QueryParam("autoDetectFormat") @DefaultValue("true") Boolean autoDetectFormat,
                                   @Context RequestParams params,
                                   InputStream entityStream) throws RESTError, IOException;

  /**
   * A fallback for content types that no method names exactly. For example, application/xml or
   * text/plain lands here, while application/json still goes to indexJson because a concrete type
   * wins over the wildcard.
   */
  @POST
  @Path("{id}/collections/{collection}/index")
  @Consumes({"application/*", "text/*"})
  @Produces({"application/vnd.ixsadex-document;qs=0.9", "application/json", "application/vnd.solr-document"})
  List<PipelineDocument> indexBytes(@PathParam("id") String pipelineId,
                                    @PathParam("collection") String collectionId,
                                    @QueryParam("simulate") @DefaultValue("false") Boolean simulate,
                                    @QueryParam("echo") @DefaultValue("true") Boolean echo,
                                    @QueryParam("bufferDocsForSolr") Boolean bufferDocsForSolr,
                                    @QueryParam("eventsCollection") String eventsCollection,
                                    @QueryParam("eventsPipeline") String eventsPipeline,
                                    @QueryParam("eventTypes") String eventTypes,
                                    @QueryParam("stageId") String stageId,
                                    @QueryParam("skipParsing") @DefaultValue("false") Boolean skipParsing,
                                    @Context RequestParams params,
                                    InputStream entityStream) throws RESTError, IOException;

  /**
   * The body is bound to a list of documents instead of a stream. Because of that, stageId and
   * skipParsing are not offered here.
   */
  @POST
  @Path("{id}/collections/{collection}/index")
  @Consumes({"application/vnd.ixsadex-document;qs=0.9", "application/vnd.solr-document"})
  @Produces({"application/vnd.ixsadex-document;qs=0.9", "application/json", "application/vnd.solr-document"})
  List<PipelineDocument> indexPipelineDocument(@PathParam("id") String pipelineId,
                                               @PathParam("collection") String collectionId,
                                               @QueryParam("simulate") @DefaultValue("false") Boolean simulate,
                                               @QueryParam("echo") @DefaultValue("true") Boolean echo,
                                               @QueryParam("bufferDocsForSolr") Boolean bufferDocsForSolr,
                                               @QueryParam("eventsCollection") String eventsCollection,
                                               @QueryParam("eventsPipeline") String eventsPipeline,
                                               @QueryParam("eventTypes") String eventTypes,
                                               List<PipelineDocument> documents,
                                               @Context RequestParams params) throws RESTError, IOException;

  /** Runs the documents through and returns the stages with each one's output. */
  @POST
  @Path("{id}/collections/{collection}/debug")
  @Consumes({"application/vnd.ixsadex-document;qs=0.9", "application/vnd.solr-document"})
  @Produces({"application/vnd.ixsadex-document;qs=0.9", "application/json", "application/vnd.solr-document"})
  IndexPipelineDebugResponse debugPipelineDocument(@PathParam("id") String pipelineId,
                                                   @PathParam("collection") String collectionId,
                                                   @QueryParam("simulate") @DefaultValue("false") Boolean simulate,
                                                   @QueryParam("echo") @DefaultValue("true") Boolean echo,
                                                   @QueryParam("bufferDocsForSolr") Boolean bufferDocsForSolr,
                                                   @QueryParam("eventsCollection") String eventsCollection,
                                                   @QueryParam("eventsPipeline") String eventsPipeline,
                                                   @QueryParam("eventTypes") String eventTypes,
                                                   List<PipelineDocument> documents,
                                                   @Context RequestParams params) throws RESTError, IOException;

  /**
   * The stages of the pipeline and what each stage put out.
   */
  class IndexPipelineDebugResponse {
    /**
     * Nested in an interface, this class is implicitly public and static, so it is built without
     * an enclosing instance. Both fields start as null.
     */
    public List<StageConfig> stages;
    public List<StageAndDocs> output;
  }

  /**
   * One stage of a debug run: its id and type, the documents it put out, the context after it and
   * its error message, if any.
   */
  class StageAndDocs {
    /**
     * Both ids are plain strings. error stays null unless it is set.
     */
    public String stageId;
    public String stageType;
    /**
     * docs starts as an empty list, so a stage that put out nothing yields [] rather than null.
     * context starts as null.
     */
    public List<PipelineDocument> docs = new ArrayList<>();
    public Map<String, Object> context;
    public String error;
  }
}
