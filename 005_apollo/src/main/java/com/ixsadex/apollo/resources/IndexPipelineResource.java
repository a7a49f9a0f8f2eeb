/*
 * Accepts documents posted over REST as CSV, JSON, arbitrary bytes or already-built pipeline
 * documents, and indexes them into a collection through a stored index pipeline. Each endpoint
 * builds a PipelineContext, turns the body into PipelineDocuments (directly, or through a parsing
 * stage picked by stageId or a per-format default), then calls indexWithCallback.
 * indexWithCallback checks that the pipeline and collection exist, writes every document into an
 * exchange and hands it to the Camel pipeline. When a request names both an events collection and
 * an events pipeline, its context gets a handler that re-indexes each DocumentsEvent's documents
 * through that second pipeline. The debug endpoint runs the same path with a collecting callback
 * and returns per-stage output with the pipeline's stages.
 */
package com.ixsadex.apollo.resources;

import com.codahale.metrics.MetricRegistry;
import com.google.common.base.Optional;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.ixsadex.apollo.audit.Audit;
import com.ixsadex.apollo.client.resources.IndexPipelineClientResource;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.CollectionErrors;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.component.CollectionComponent;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.component.ItemReadStore;
import com.ixsadex.apollo.pipeline.CountingStageCallback;
import com.ixsadex.apollo.pipeline.DocumentsEvent;
import com.ixsadex.apollo.pipeline.Pipeline;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.PipelineErrors;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.index.DebugCollectingStageCallback;
import com.ixsadex.apollo.pipeline.index.IndexCamelPipeline;
import com.ixsadex.apollo.pipeline.index.IndexPipelineCache;
import com.ixsadex.apollo.pipeline.index.IndexPipelineExchange;
import com.ixsadex.apollo.pipeline.index.IndexPipelineStore;
import com.ixsadex.apollo.pipeline.index.IndexStage;
import com.ixsadex.apollo.pipeline.index.IndexStageConfigCache;
import com.ixsadex.apollo.pipeline.index.PipelineDocumentCollector;
import com.ixsadex.apollo.pipeline.index.config.parse.CsvParsingConfig;
import com.ixsadex.apollo.pipeline.index.config.parse.JsonParsingConfig;
import com.ixsadex.apollo.pipeline.index.config.parse.TikaParsingConfig;
import com.ixsadex.apollo.pipeline.index.stages.parse.ParsingStage;
import com.ixsadex.apollo.rest.RequestParams;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.spi.resource.Singleton;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;

import shaded.org.codehaus.jackson.JsonParseException;
import shaded.org.codehaus.jackson.JsonParser;
import shaded.org.codehaus.jackson.JsonToken;
import shaded.org.codehaus.jackson.map.JsonMappingException;
import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.codehaus.jackson.node.ObjectNode;
import shaded.org.codehaus.jackson.type.TypeReference;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Jersey keeps one instance of this resource, so its fields, including the counting callback, the
 * events handler and the default parsing configs, are shared by every request.
 */
@Singleton
@ServiceName("index-pipelines")
@Path("/index-pipelines")
public class IndexPipelineResource extends AbstractPipelineResource implements IndexPipelineClientResource {

  private static final Logger LOG = LoggerFactory.getLogger(IndexPipelineResource.class);

  @Context
  private HttpServletResponse servletResponse;

  private final CollectionComponent collectionComponent;

  /**
   * The same pipeline object is handed to the superclass. Here it supplies stage implementations,
   * prepares pipelines and runs the exchanges.
   */
  private final IndexCamelPipeline indexCamelPipeline;

  private final MetricRegistry metricRegistry;

  /**
   * Every existence lookup in indexWithCallback goes through this cache. debugPipelineDocument
   * instead checks the base class's store first.
   */
  private final IndexPipelineCache pipelineCache;

  /**
   * Resolves a caller-supplied stageId to its StageConfig in parseWithStage.
   */
  private final IndexStageConfigCache stageCache;

  /**
   * Used to read request bodies as JSON and to convert between maps, trees, bytes and
   * PipelineDocument.
   */
  private final ObjectMapper objectMapper;

  /**
   * A single counting callback, built from the metric registry, serves all four index endpoints.
   * The debug endpoint uses its own per-request callback instead.
   */
  private final CountingStageCallback<PipelineDocument> countingCallback;

  private class DocumentsHandler {
    @Subscribe
    public void process(DocumentsEvent documentsEvent) {
      PipelineContext pipelineContext = documentsEvent.getContext();
      // These properties are written by createPipelineContext; when either is absent there is no
      // target to index into.
      String collection = (String)pipelineContext.getProperty("eventsCollection");
      if (collection == null) return;
      String pipelineId = (String)pipelineContext.getProperty("eventsPipeline");
      if (pipelineId == null) return;
      List<PipelineDocument> docs = documentsEvent.asList();
      // An empty batch is dropped before any pipeline or collection lookup is made.
      if (docs.isEmpty()) return;
      // simulate defaults to false and is read from the context when present; indexWithCallback
      // writes its "simulate" request flag into the context it is given.
      boolean simulate = false;
      if (pipelineContext.getProperty("simulate") != null)
        simulate = (Boolean) pipelineContext.getProperty("simulate");
      // A null set means every event type is accepted. For example, with {"add", "delete"} an
      // event of type "update" is dropped.
      Set<String> types = (Set<String>) pipelineContext.getProperty("eventTypes");
      if (types != null && !types.contains(documentsEvent.getType())) return;
      try {
        // The secondary run gets no context or callback from here, so indexWithCallback falls back
        // to the exchange's own context and DEFAULT_CALLBACK, and "async" is set to false.
        indexWithCallback(pipelineId, collection, false, simulate, docs.iterator(), null, null);
      } catch (IOException | RESTError e) {
        // Failures are only logged, so a failing secondary index cannot fail the request whose
        // pipeline raised the event.
        LOG.warn("DocumentsEvent processing failed, ignoring.", e);
      }
    }
  }

  /**
   * One handler serves all contexts; it keeps no state of its own and reads everything from the
   * event.
   */
  private final DocumentsHandler docsHandler = new DocumentsHandler();

  /**
   * Fallback parsing configs, used when no stageId is given or the id is not in the stage cache.
   * Only CSV, JSON and Tika configs are filled in, so any other class makes parseWithStage answer
   * 500.
   */
  private final Map<Class<? extends StageConfig>, StageConfig> defaultConfigs = new HashMap<>();

  @Inject
  public IndexPipelineResource(IndexCamelPipeline indexCamelPipeline,
                               IndexPipelineStore pipelineStore,
                               IndexPipelineCache pipelineCache,
                               IndexStageConfigCache stageCache,
                               CuratorServiceRegistryComponent serviceRegistry,
                               HistoryStore historyStore,
                               ConfigurationComponent config,
                               CollectionComponent collectionComponent,
                               ObjectMapper mapper,
                               ServletContext context,
                               MetricRegistry metricRegistry) throws Exception {
    // The base class receives the pipeline, store, registry, history, configuration, mapper and
    // servlet context.
    super(indexCamelPipeline, pipelineStore, serviceRegistry, historyStore, config, mapper, context);
    this.collectionComponent = collectionComponent;
    this.indexCamelPipeline = indexCamelPipeline;
    this.metricRegistry = metricRegistry;
    this.pipelineCache = pipelineCache;
    this.stageCache = stageCache;
    this.objectMapper = mapper;
    this.countingCallback = new CountingStageCallback<>(metricRegistry);
    // validator is inherited from the base class; each default config is built once here and
    // reused by all requests.
    defaultConfigs.put(CsvParsingConfig.class, validator.newDefaultStageConfig(CsvParsingConfig.class));
    defaultConfigs.put(JsonParsingConfig.class, validator.newDefaultStageConfig(JsonParsingConfig.class));
    defaultConfigs.put(TikaParsingConfig.class, validator.newDefaultStageConfig(TikaParsingConfig.class));
  }

  /**
   * Handles text/csv bodies. With skipParsing the whole body becomes the content of one document;
   * otherwise the CSV parsing stage splits it into documents.
   */
  @Override
  @Audit(enabled = true, inputEntity = false, outputEntity = false)
  @POST
  @Path("{id}/collections/{collection}/index")
  @Consumes("text/csv")
  @Produces({"application/vnd.ixsadex-document;qs=0.9", "application/json", "application/vnd.solr-document"})
  public List<PipelineDocument> indexCsv(
    @PathParam("id") String pipelineId,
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
    InputStream entityStream) throws RESTError, IOException {

    // The context is built before parsing so the request's events settings and Solr params travel
    // with the documents into the pipeline.
    PipelineContext pipelineContext = createPipelineContext(eventsCollection, eventsPipeline, eventTypes, params);
    Iterator<PipelineDocument> documents;
    if (skipParsing) {
      PipelineDocument doc = PipelineDocument.newDocument();
      // The whole body is read into memory as one byte array.
      doc.setContent(IOUtils.toByteArray(entityStream));
      documents = Iterators.singletonIterator(doc);
    } else {
      // With no stageId, or an id missing from the stage cache, the default CsvParsingConfig is
      // used.
      documents = parseWithStage(Optional.fromNullable(stageId), entityStream, CsvParsingConfig.class);
    }
    Iterator<PipelineDocument> docsOut =
      indexWithCallback(pipelineId, collectionId, bufferDocsForSolr, simulate, documents, pipelineContext, countingCallback);
    // With echo on, Lists.newArrayList drains the pipeline output into the response; with echo off
    // the response has no entity.
    if (echo) {
      return Lists.newArrayList(docsOut);
    } else {
      return null;
    }
  }

  /**
   * Handles JSON bodies holding one object or an array of objects. Each object is indexed by its
   * own indexWithCallback call, so pipeline and collection checks repeat per object, while the
   * outputs are gathered into one list.
   */
  @Override
  @Audit(enabled = true, inputEntity = false, outputEntity = false)
  @POST
  @Path("{id}/collections/{collection}/index")
  @Consumes({"application/json","text/json"})
  @Produces({"application/vnd.ixsadex-document;qs=0.9", "application/json", "application/vnd.solr-document"})
  public List<PipelineDocument> indexJson(
    @PathParam("id") String pipelineId,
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
    InputStream entityStream) throws RESTError, IOException {

    PipelineContext ctx = createPipelineContext(eventsCollection, eventsPipeline, eventTypes, params);

    // Collects output across all input objects when echo is on.
    List<PipelineDocument> docsOut = new ArrayList<>();
    if (skipParsing) {
      PipelineDocument doc = PipelineDocument.newDocument();
      doc.setContent(IOUtils.toByteArray(entityStream));
      Iterator<PipelineDocument> docsIn = Iterators.singletonIterator(doc);
      Iterator<PipelineDocument> docsOutIterator =
        indexWithCallback(pipelineId, collectionId, bufferDocsForSolr, simulate, docsIn, ctx, countingCallback);
      if (echo) {
        Iterators.addAll(docsOut, docsOutIterator);
      } else {
        // With echo off the output is still drained to its last element, so every document passes
        // through the pipeline; sendToPipeline's result is lazily consumed. A pipeline that returns
        // no documents is no error.
        Iterators.getLast(docsOutIterator, null);
      }
    } else {

      // Objects are read from the request stream one at a time as the loop advances.
      Iterator<Map<String, Object>> jsonNodes = parseOneOrManyJsonObjects(entityStream, new TypeReference<Map<String, Object>>() { });
      while (jsonNodes.hasNext()) {
        Map<String, Object> jsonDoc = jsonNodes.next();

        Iterator<PipelineDocument> parsedDocs;
        // Direct conversion is tried only when every key of the object is a known document field.
        // If the set held "id" and "fields", {id, fields} would convert directly, while {id,
        // title} would go to a parsing stage. An empty object also qualifies, since its key set is
        // empty.
        if (autoDetectFormat &&
          Sets.difference(jsonDoc.keySet(), PipelineDocument.JSON_FIELD_SET).isEmpty()) {

          try {
            // The map is turned into a tree and bound to PipelineDocument; binding failures are
            // caught below.
            ObjectNode existing = (ObjectNode)objectMapper.valueToTree(jsonDoc);
            parsedDocs = Iterators.singletonIterator(objectMapper.readValue(existing, PipelineDocument.class));
          } catch (JsonParseException | JsonMappingException e) {
            // not a valid document in our JSON format, so fall back to a parsing stage
            byte[] jsonBytes = objectMapper.writeValueAsBytes(jsonDoc);
            // The parsing stage reads a stream, so the already-parsed map is written back to bytes
            // first.
            parsedDocs = parseWithStage(Optional.fromNullable(stageId), new ByteArrayInputStream(jsonBytes), JsonParsingConfig.class);
          }
        } else {
          // not our JSON format, so use a parsing stage
          byte[] jsonBytes = objectMapper.writeValueAsBytes(jsonDoc);
          parsedDocs = parseWithStage(Optional.fromNullable(stageId), new ByteArrayInputStream(jsonBytes), JsonParsingConfig.class);
        }

        // Each input object makes its own pass through the pipeline, with the same context and
        // callback shared across passes.
        Iterator<PipelineDocument> docsOutIterator =
          indexWithCallback(pipelineId, collectionId, bufferDocsForSolr, simulate, parsedDocs, ctx, countingCallback);
        if (echo) {
          Iterators.addAll(docsOut, docsOutIterator);
        } else {
          // Same draining as above, done per JSON input object; an input object that yields no
          // output documents is simply skipped.
          Iterators.getLast(docsOutIterator, null);
        }
      }
    }

    if (echo) {
      return docsOut;
    } else {
      return null;
    }
  }

  @Override
  @Audit(enabled = true, inputEntity = false, outputEntity = false)
  @POST
  @Path("{id}/collections/{collection}/index")
  @Consumes({"application/*","text/*"})
  @Produces({"application/vnd.ixsadex-document;qs=0.9", "application/json", "application/vnd.solr-document"})
  public List<PipelineDocument> indexBytes(
    @PathParam("id") String pipelineId,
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
    InputStream entityStream) throws RESTError, IOException {

    // The context is built the same way as in the other endpoints; only the default parser
    // differs.
    PipelineContext ctx = createPipelineContext(eventsCollection, eventsPipeline, eventTypes, params);
    Iterator<PipelineDocument> documents;
    if (skipParsing) {
      // create one empty doc and then populate the content with the entityStream
      PipelineDocument doc = PipelineDocument.newDocument();
      doc.setContent(IOUtils.toByteArray(entityStream));
      documents = Iterators.singletonIterator(doc);
    } else {
      // by default we will read unknown types using Tika
      documents = parseWithStage(Optional.fromNullable(stageId), entityStream, TikaParsingConfig.class);
    }
    Iterator<PipelineDocument> docsOut =
      indexWithCallback(pipelineId, collectionId, bufferDocsForSolr, simulate, documents, ctx, countingCallback);
    if (echo) {
      return Lists.newArrayList(docsOut);
    } else {
      return null;
    }
  }

  /**
   * The body arrives already deserialized into a list of documents, so no parsing stage is
   * involved.
   */
  @Override
  @Audit(enabled = true, inputEntity = false, outputEntity = false)
  @POST
  @Path("{id}/collections/{collection}/index")
  @Consumes({"application/vnd.ixsadex-document;qs=0.9","application/vnd.solr-document"})
  @Produces({"application/vnd.ixsadex-document;qs=0.9", "application/json", "application/vnd.solr-document"})
  public List<PipelineDocument> indexPipelineDocument(
    @PathParam("id") String pipelineId,
    @PathParam("collection") String collectionId,
    @QueryParam("simulate") @DefaultValue("false") Boolean simulate,
    @QueryParam("echo") @DefaultValue("true") Boolean echo,
    @QueryParam("bufferDocsForSolr") Boolean bufferDocsForSolr,
    @QueryParam("eventsCollection") String eventsCollection,
    @QueryParam("eventsPipeline") String eventsPipeline,
    @QueryParam("eventTypes") String eventTypes,
    List<PipelineDocument> documents,
    @Context RequestParams params) throws RESTError, IOException {

    // Documents go straight to the pipeline in the order they appear in the body.
    PipelineContext ctx = createPipelineContext(eventsCollection, eventsPipeline, eventTypes, params);
    Iterator<PipelineDocument> docsOut =
      indexWithCallback(pipelineId, collectionId, bufferDocsForSolr, simulate, documents.iterator(), ctx,
                        countingCallback);
    if (echo) {
      return Lists.newArrayList(docsOut);
    } else {
      return null;
    }
  }

  /**
   * Runs documents through the pipeline and reports what each stage produced. Unlike the index
   * endpoints this method is not audited, and it uses a fresh collecting callback instead of the
   * shared counting one.
   */
  @Override
  @POST
  @Path("{id}/collections/{collection}/debug")
  @Consumes({"application/vnd.ixsadex-document;qs=0.9","application/vnd.solr-document"})
  @Produces({"application/vnd.ixsadex-document;qs=0.9", "application/json", "application/vnd.solr-document"})
  public IndexPipelineDebugResponse debugPipelineDocument(
      @PathParam("id") String pipelineId,
      @PathParam("collection") String collectionId,
      @QueryParam("simulate") @DefaultValue("false") Boolean simulate,
      @QueryParam("echo") @DefaultValue("true") Boolean echo,
      @QueryParam("bufferDocsForSolr") Boolean bufferDocsForSolr,
      @QueryParam("eventsCollection") String eventsCollection,
      @QueryParam("eventsPipeline") String eventsPipeline,
      @QueryParam("eventTypes") String eventTypes,
      List<PipelineDocument> documents,
      @Context RequestParams params) throws RESTError, IOException {

    IndexPipelineDebugResponse response = new IndexPipelineDebugResponse();

    // The pipeline is looked up in the base class's store here, while indexWithCallback checks the
    // cache again.
    ItemReadStore.ItemAndVersion<Pipeline> pipeline = store.getItem(pipelineId);
    if (pipeline.isPresent()) {
      // The pipeline's stage list is returned so the client can match collected output to stages.
      response.stages = pipeline.get().getStages();

      PipelineContext ctx = createPipelineContext(eventsCollection, eventsPipeline, eventTypes, params);
      DebugCollectingStageCallback callback = new DebugCollectingStageCallback();
      Iterator<PipelineDocument> docsOut =
          indexWithCallback(pipelineId, collectionId, bufferDocsForSolr, simulate, documents.iterator(), ctx, callback);
      // The output is drained fully before finish is called, so every stage callback has fired
      // before the collected output is read.
      callback.finish(Lists.newArrayList(docsOut));

      response.output = callback.getCollectedOutput();
      return response;
    } else {
      // Reached only when the store has no pipeline with this id.
      throw new RESTError(ClientResponse.Status.NOT_FOUND, PipelineErrors.UnknownPipeline, "Pipeline '"+pipelineId+"' does not exist");
    }
  }

  /**
   * Builds a fresh context per request. The events handler and its properties are set only when
   * both eventsCollection and eventsPipeline are given; one without the other silently disables
   * forwarding.
   */
  protected PipelineContext createPipelineContext(String eventsCollection,
                                                  String eventsPipeline,
                                                  String eventTypes,
                                                  RequestParams params) {
    PipelineContext ctx = new PipelineContext();
    if (eventsCollection != null && eventsPipeline != null) {
      ctx.registerEventHandler(docsHandler);
      ctx.setProperty("eventsCollection", eventsCollection);
      ctx.setProperty("eventsPipeline", eventsPipeline);
      // Types are split on runs of whitespace and commas: "add, delete  update" becomes {add,
      // delete, update}. A leading separator adds an empty string to the set. A blank value sets
      // no filter, so all types pass.
      if (eventTypes != null && !eventTypes.trim().isEmpty()) {
        Set<String> types = new HashSet<String>();
        types.addAll(Arrays.asList(eventTypes.split("[\\s,]+")));
        ctx.setProperty("eventTypes", types);
      }
    }
    // Request params are stored under "solrParams" for stages to read.
    if (params != null)
      ctx.setProperty("solrParams", params);
    return ctx;
  }

  /**
   * Iterates over either a single object or an array of objects read from the given InputStream.
   */
  protected <T> Iterator<T> parseOneOrManyJsonObjects(InputStream is, TypeReference<T> typeRef)
    throws IOException
  {
    // The parser reads straight from the request stream without buffering the whole body.
    JsonParser jsonParser = objectMapper.getJsonFactory().createJsonParser(is);
    JsonToken firstToken = jsonParser.nextToken();
    // A null first token means an empty body; indexJson then indexes nothing and returns an empty
    // list, or null with echo off.
    if (firstToken == null) {
      // empty file
      return Iterators.emptyIterator();
    }

    Iterator<T> objects;
    if (firstToken.equals(JsonToken.START_ARRAY)) {
      // The returned iterator reads values from the parser as the caller advances it, so the
      // stream stays open during iteration.
      objects = jsonParser.readValuesAs(typeRef);
    } else if (firstToken.equals(JsonToken.START_OBJECT)) {
      // one doc only
      T object = jsonParser.readValueAs(typeRef);
      objects = Iterators.singletonIterator(object);
    } else {
      // Any other top-level value, such as a bare number or string, is rejected, and the
      // IOException reaches the endpoint's caller.
      throw new IOException("Expected JSON object or array of JSON objects");
    }

    return objects;
  }

  /**
   * Convenience method to call a parsing stage on a stream of bytes to return documents for further indexing.
   */
  protected Iterator<PipelineDocument> parseWithStage(Optional<String> stageId, InputStream entityStream, Class<? extends StageConfig> stageConfigClazz) throws RESTError {
    ItemReadStore.ItemAndVersion<StageConfig> stageConfigItemAndVersion;
    // Only an explicit stageId consults the stage cache.
    if (stageId.isPresent()) {
      stageConfigItemAndVersion = stageCache.getItem(stageId.get());
    } else {
      stageConfigItemAndVersion = ItemReadStore.ItemAndVersion.absent();
    }
    final StageConfig config;
    // An id that is not in the cache falls through to the default config rather than failing.
    if (stageConfigItemAndVersion.isPresent()) {
      // The stored config must be the requested class or a subclass. For example, a JSON stage id
      // sent to the CSV endpoint gets 400.
      if (stageConfigClazz.isAssignableFrom(stageConfigItemAndVersion.get().getClass())) {
        config = stageConfigItemAndVersion.get();
      } else {
        throw new RESTError(Response.Status.BAD_REQUEST, Errors.General, "Index stage with id='"+stageId.get()+"' is not a "+stageConfigClazz+" stage");
      }
    } else {
      config = defaultConfigs.get(stageConfigClazz);
      if (config == null)
        throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, "Could not get default "+stageConfigClazz+" stage");
    }

    // The pipeline supplies the stage implementation for the config; a config with no stage gives
    // 404 and a non-parsing stage gives 400.
    Optional<IndexStage<?extends StageConfig>> stageOptional = indexCamelPipeline.getStage(config);
    if (stageOptional.isPresent()) {
      if (stageOptional.get() instanceof ParsingStage) {
        // Parsing runs eagerly: the collector holds every document the stage emits before any is
        // indexed.
        PipelineDocumentCollector collector = new PipelineDocumentCollector();
        // parse gets a new empty context and DEFAULT_CALLBACK, so the request's context and
        // counting callback play no part in parsing.
        try {
          ((ParsingStage) stageOptional.get()).parse(entityStream, Optional.absent(), Collections.emptyMap(), new PipelineContext(), config, collector, IndexCamelPipeline.DEFAULT_CALLBACK);
        } catch (IOException e) {
          // I/O errors while parsing are reported as 500 with the cause attached.
          throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, "Error parsing the data", e);
        }
        // The iterator walks the collector's gathered list.
        return collector.getDocuments().listIterator();
      } else {
        throw new RESTError(Response.Status.BAD_REQUEST, Errors.General, "Stage "+config.getType()+" is not a parsing stage");
      }
    } else {
      throw new RESTError(Response.Status.NOT_FOUND, Errors.General, "Stage "+config.getType()+" was not found");
    }
  }

  /**
   * Shared by all endpoints and by the events handler. It checks the pipeline (404
   * UnknownPipeline), then the collection (404 NotExists), prepares the pipeline, writes all
   * documents into a new exchange and returns the pipeline's output. Any exception inside the
   * exchange block, including one thrown by the input iterator, becomes a 500
   * PipelineRuntimeError.
   */
  public Iterator<PipelineDocument> indexWithCallback(String pipelineId,
                                                      String collectionId,
                                                      Boolean bufferDocsForSolr,
                                                      Boolean simulate,
                                                      Iterator<PipelineDocument> documents,
                                                      PipelineContext context,
                                                      StageCallback<PipelineDocument> callback)
    throws RESTError, IOException
  {
    // does the pipeline exist?
    ItemReadStore.ItemAndVersion<Pipeline> pipeline = pipelineCache.getItem(pipelineId);
    if (pipeline.isPresent()) {
      // assert that the collection exists
      Optional<Collection> collection = collectionComponent.getCollection(collectionId);
      // Only after both lookups succeed is the pipeline prepared in Camel.
      if (collection.isPresent()) {

        // hand off to the pipeline
        indexCamelPipeline.ensurePipeline(pipeline.get());

        // The request parameters always carry "collection" and "simulate"; "async" is added only
        // when bufferDocsForSolr was given, so an omitted query parameter leaves the key absent.
        Map<String,Object> requestParams = new HashMap<String, Object>();
        requestParams.put("collection",collectionId);
        if (bufferDocsForSolr != null)
          requestParams.put("async",bufferDocsForSolr);
        requestParams.put("simulate",simulate);

        // The events handler passes null and gets the default callback.
        if (callback == null)
          callback = IndexCamelPipeline.DEFAULT_CALLBACK;

        try {
          // A new exchange is made per call, so concurrent requests do not share documents.
          IndexPipelineExchange ex = new IndexPipelineExchange(callback, metricRegistry);
          if (context != null) {
            ex.setContext(context);
          }
          // These parameters go into whichever context the exchange holds: the caller's when one
          // is given, otherwise the exchange's own.
          ex.getContext().setProperties(requestParams);
          // The whole input iterator is consumed here, before the pipeline is invoked.
          while (documents.hasNext()) {
            PipelineDocument doc = documents.next();
            ex.write(doc);
          }
          // The output iterator goes back to the caller, who decides whether to drain it.
          return indexCamelPipeline.sendToPipeline(pipeline.get(), ex, requestParams);
        } catch (Exception e) {
          throw new RESTError(ClientResponse.Status.INTERNAL_SERVER_ERROR, PipelineErrors.PipelineRuntimeError, e);
        }

      } else {
        throw new RESTError(ClientResponse.Status.NOT_FOUND, CollectionErrors.NotExists, "Unknown collection " + collectionId);
      }

    } else {
      throw new RESTError(ClientResponse.Status.NOT_FOUND, PipelineErrors.UnknownPipeline, "Unknown pipeline " + pipelineId);
    }
  }

}
