/*
 * Exposes index profiles, which are aliases within a collection that stand for an index pipeline,
 * so clients can post documents to an alias instead of a pipeline id. Each endpoint takes the same
 * path. It resolves the alias to a pipeline id with dereferencePipelineAlias and answers 404 if
 * nothing comes back. It then checks the caller's permission against that pipeline id and
 * collection, answering 403 if refused. Finally it hands the request to an IndexPipelineResource
 * obtained from the Jersey resource context. Typed documents, raw request bodies and debug runs
 * each have their own endpoint, and the raw one picks a parser by Content-Type.
 */
package com.ixsadex.apollo.resources;

import com.codahale.metrics.MetricRegistry;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.ixsadex.apollo.audit.Audit;
import com.ixsadex.apollo.client.resources.IndexPipelineClientResource;
import com.ixsadex.apollo.client.resources.IndexProfileClientResource;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.component.ClientComponent;
import com.ixsadex.apollo.component.CollectionComponent;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.rest.ExtraMediaTypes;
import com.ixsadex.apollo.rest.RequestParams;
import com.ixsadex.apollo.security.AuthorizationContext;
import com.sun.jersey.api.core.ResourceContext;
import com.sun.jersey.spi.resource.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.servlet.ServletContext;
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
import javax.ws.rs.core.Response;

import shaded.org.codehaus.jackson.map.ObjectMapper;

@Singleton
@ServiceName("index-profiles")
@Path("/collections/{collection}/index-profiles")
public class IndexProfileResource extends AbstractProfileResource implements IndexProfileClientResource {

    /**
     * Injected by Jersey and used on every request to obtain the IndexPipelineResource that does
     * the indexing, so that resource comes with its own injected dependencies.
     */
    @Context
    private ResourceContext rc;

    @Inject
    public IndexProfileResource (final CuratorServiceRegistryComponent serviceRegistry,
                                 final HistoryStore historyStore,
                                 final ConfigurationComponent config,
                                 final ServletContext context,
                                 final CollectionComponent collectionComponent,
                                 final ClientComponent clientComponent,
                                 final MetricRegistry metricRegistry,
                                 final ObjectMapper mapper) throws Exception {
        // The last argument matches the final segment of this class's @Path. The other
        // dependencies go straight to the parent, which supplies the dereferencePipelineAlias
        // lookup used by all three endpoints.
        super(serviceRegistry, historyStore, config, context, collectionComponent, clientComponent, metricRegistry, mapper, "/index-profiles");
    }

    /**
     * Shares the POST path {alias}/index with index below. JAX-RS picks between them by the
     * request's Content-Type, and this method consumes the document media types, so the body
     * arrives already parsed as a list of PipelineDocument.
     */
    @Override
    @Audit(enabled = true, inputEntity = false, outputEntity = false)
    @POST
    @Path("{alias}/index")
    @Produces({"application/vnd.ixsadex-document;qs=0.9", MediaType.APPLICATION_JSON, "application/vnd.solr-document"})
    @Consumes({"application/vnd.ixsadex-document;qs=0.9", "application/vnd.solr-document"})
    public List<PipelineDocument> indexPipelineDocument(@PathParam("collection") String collectionId,
                                                        @PathParam("alias") String pipelineAlias,
                                                        @QueryParam("simulate") @DefaultValue ("false") Boolean simulate,
                                                        @QueryParam("echo") @DefaultValue ("true") Boolean echo,
                                                        @QueryParam("bufferDocsForSolr") @DefaultValue ("false") Boolean bufferDocsForSolr,
                                                        @QueryParam("eventsCollection") String eventsCollection,
                                                        @QueryParam("eventsPipeline") String eventsPipeline,
                                                        @QueryParam("eventTypes") String eventTypes,
                                                        List<PipelineDocument> documents,
                                                        @Context RequestParams params,
                                                        @Context AuthorizationContext context) throws RESTError, IOException {
        // An absent result ends in the 404 at the bottom, which names the alias rather than an id.
        final Optional<String> pipelineId = dereferencePipelineAlias(collectionId, pipelineAlias);
        if (pipelineId.isPresent()) {
            // Permission is checked against the pipeline's own indexPipelineDocument operation
            // with the resolved id, so the alias grants no more than indexing through that
            // pipeline directly.
            if (context.isAuthorized(IndexPipelineClientResource.class, "indexPipelineDocument", pipelineId.get(), collectionId)) {
                // Fetched from the resource context on each call rather than held in a field.
                IndexPipelineClientResource pipelineResource = rc.getResource(IndexPipelineResource.class);
                // All query flags and the documents pass through unchanged; only the alias is
                // replaced by the resolved pipeline id.
                return pipelineResource.indexPipelineDocument(pipelineId.get(), collectionId, simulate, echo, bufferDocsForSolr,
                        eventsCollection, eventsPipeline, eventTypes, documents, params);
            } else {
                throw new RESTError(Response.Status.FORBIDDEN, Errors.General, "Access to Index-Pipeline with id '" + pipelineId.get() + "' is not authorized");
            }
        } else {
            throw new RESTError(Response.Status.NOT_FOUND, Errors.General, "No Pipeline with alias: '" + pipelineAlias + "'");
        }
    }

    /**
     * Handles bodies the typed method does not consume, such as JSON, CSV and other text or
     * application types. The body is read as a raw stream and parsing is left to the pipeline
     * resource.
     */
    @Override
    @Audit(enabled = true, inputEntity = false, outputEntity = false)
    @POST
    @Path("{alias}/index")
    @Produces({"application/vnd.ixsadex-document;qs=0.9", MediaType.APPLICATION_JSON, "application/vnd.solr-document"})
    @Consumes({"application/json", "text/json", "text/csv", "application/*", "text/*"})
    public List<PipelineDocument> index(@PathParam("collection") String collectionId,
                                        @PathParam("alias") String pipelineAlias,
                                        @HeaderParam("Content-Type") MediaType contentType,
                                        @QueryParam("simulate") @DefaultValue ("false") Boolean simulate,
                                        @QueryParam("echo") @DefaultValue ("true") Boolean echo,
                                        @QueryParam("bufferDocsForSolr") @DefaultValue ("false") Boolean bufferDocsForSolr,
                                        @QueryParam("eventsCollection") String eventsCollection,
                                        @QueryParam("eventsPipeline") String eventsPipeline,
                                        @QueryParam("eventTypes") String eventTypes,
                                        InputStream entityStream,
                                        @Context RequestParams params,
                                        @Context AuthorizationContext context) throws RESTError, IOException {
        // Uses the same alias resolution and the same permission operation name as
        // indexPipelineDocument, so raw and typed uploads fall under one permission.
        final Optional<String> pipelineId = dereferencePipelineAlias(collectionId, pipelineAlias);
        if(pipelineId.isPresent()) {
            if (context.isAuthorized(IndexPipelineClientResource.class, "indexPipelineDocument", pipelineId.get(), collectionId)) {
                IndexPipelineClientResource pipelineResource = rc.getResource(IndexPipelineResource.class);
                // isCompatible compares only type and subtype and ignores parameters, so text/csv;
                // charset=UTF-8 takes the CSV branch. This branch returns, so the JSON test below
                // only ever sees non-CSV bodies.
                if (contentType.isCompatible(ExtraMediaTypes.TEXT_CSV_TYPE)) {
                    // dispatch to csv parsing
                    return pipelineResource.indexCsv(pipelineId.get(), collectionId, simulate, echo, bufferDocsForSolr,
                            eventsCollection, eventsPipeline, eventTypes,
                            params.getFirst("stageId"), Boolean.valueOf(params.getFirst("skipParsing", "false")),
                            params, entityStream);
                }
                // Both application/json and text/json go to the JSON parser, where
                // autoDetectFormat defaults to true, unlike skipParsing. Anything else, for
                // example application/pdf or text/plain, falls to the byte branch.
                if (contentType.isCompatible(MediaType.APPLICATION_JSON_TYPE) || contentType.isCompatible(ExtraMediaTypes.TEXT_JSON_TYPE)) {
                    // dispatch to json parsing
                    return pipelineResource.indexJson(pipelineId.get(), collectionId, simulate, echo, bufferDocsForSolr,
                            eventsCollection, eventsPipeline, eventTypes,
                            params.getFirst("stageId"), Boolean.valueOf(params.getFirst("skipParsing", "false")),
                            Boolean.valueOf(params.getFirst("autoDetectFormat", "true")),
                            params, entityStream);
                } else {
                    // treat incoming data as bytes more generically
                    return pipelineResource.indexBytes(pipelineId.get(), collectionId, simulate, echo, bufferDocsForSolr,
                            eventsCollection, eventsPipeline, eventTypes,
                            params.getFirst("stageId"), Boolean.valueOf(params.getFirst("skipParsing", "false")),
                            params, entityStream);
                }
            } else {
                throw new RESTError(Response.Status.FORBIDDEN, Errors.General, "Access to Index-Pipeline with id '" + pipelineId.get() + "' is not authorized");
            }
        } else {
            throw new RESTError(Response.Status.NOT_FOUND, Errors.General, "No Pipeline with alias: '" + pipelineAlias + "'");
        }

    }

    @Override
    @POST
    @Path("{alias}/debug")
    @Produces({"application/vnd.ixsadex-document;qs=0.9", MediaType.APPLICATION_JSON, "application/vnd.solr-document"})
    @Consumes({"application/vnd.ixsadex-document;qs=0.9", MediaType.APPLICATION_JSON})
    public IndexPipelineClientResource.IndexPipelineDebugResponse debug(@PathParam("collection") String collectionId,
                                        @PathParam("alias") String pipelineAlias,
                                        @QueryParam("simulate") @DefaultValue ("false") Boolean simulate,
                                        @QueryParam("echo") @DefaultValue ("true") Boolean echo,
                                        @QueryParam("bufferDocsForSolr") @DefaultValue ("false") Boolean bufferDocsForSolr,
                                        @QueryParam("eventsCollection") String eventsCollection,
                                        @QueryParam("eventsPipeline") String eventsPipeline,
                                        @QueryParam("eventTypes") String eventTypes,
                                        List<PipelineDocument> documents,
                                        @Context RequestParams params,
                                        @Context AuthorizationContext context) throws RESTError, IOException {
        final Optional<String> pipelineId = dereferencePipelineAlias(collectionId, pipelineAlias);
        if (pipelineId.isPresent()) {
            // Authorization uses the debugPipelineDocument operation name, so debug access is
            // checked separately from indexing access.
            if (context.isAuthorized(IndexPipelineClientResource.class, "debugPipelineDocument", pipelineId.get(), collectionId)) {
                IndexPipelineClientResource pipelineResource = rc.getResource(IndexPipelineResource.class);
                return pipelineResource.debugPipelineDocument(pipelineId.get(), collectionId, simulate, echo, bufferDocsForSolr,
                        eventsCollection, eventsPipeline, eventTypes, documents, params);
            } else {
                throw new RESTError(Response.Status.FORBIDDEN, Errors.General, "Access to Index-Pipeline with id '" + pipelineId.get() + "' is not authorized");
            }
        } else {
            throw new RESTError(Response.Status.NOT_FOUND, Errors.General, "No Pipeline with alias: '" + pipelineAlias + "'");
        }
    }
}
