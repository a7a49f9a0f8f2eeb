/*
 * Keeps aggregation definitions in an AggregationStore, created only through POST, and runs them
 * on demand. runJob loads a definition and wires an AggregationContext whose collector gathers
 * every emitted result into a local list. It obtains the aggregator from the AggregatorFactory and
 * pages through the matching Solr events, feeding each one to the aggregator as its grouping tuple
 * and document. After finish, the gathered results go to the index pipeline service through the
 * client component, and source events are removed only once that step has returned. The returned
 * map reports the job id and the counts.
 */
package com.ixsadex.apollo.resources;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.ixsadex.apollo.aggregation.Aggregatable;
import com.ixsadex.apollo.aggregation.AggregatableUtils;
import com.ixsadex.apollo.aggregation.AggregationCollector;
import com.ixsadex.apollo.aggregation.AggregationContext;
import com.ixsadex.apollo.aggregation.AggregationType;
import com.ixsadex.apollo.client.resources.IndexPipelineClientResource;
import com.ixsadex.apollo.client.resources.SignalAggregatorClientResource;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.component.ClientComponent;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.component.ItemReadStore;
import com.ixsadex.apollo.component.ItemStoreException;
import com.ixsadex.apollo.component.SearchClusterComponent;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.ixsadex.apollo.service.aggregation.AggregationStore;
import com.ixsadex.apollo.service.aggregation.AggregatorFactory;
import com.ixsadex.apollo.service.aggregation.EventAggregator;
import com.ixsadex.apollo.service.aggregation.SpecialAggregatorBuilder;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.spi.resource.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

/**
 * The aggregator service: the stored aggregations, and jobs that run one over a collection. A job
 * reads the collection's events that match the aggregation (select query, signal types in type_s,
 * time range on timestamp_tdt, sort; not the results it wrote on earlier runs, which carry its id in
 * aggr_id_s), aggregates them grouped by its grouping fields, indexes the
 * results with a commit through its output pipeline into its output collection (else the job's
 * collection), and then, if the aggregation says sourceRemove, deletes the events it read.
 */
@Singleton
@ServiceName("aggregator")
@Path("/aggregator")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class SignalAggregatorResource extends CuratorRegisteredResource implements SignalAggregatorClientResource {
  /**
   * Used both as the rows per query and as the step of the start offset.
   */
  public static final int PAGE_SIZE = 1000;
  /**
   * Output pipeline used when the aggregation names none.
   */
  public static final String DEFAULT_OUTPUT_PIPELINE = "aggr_default";

  private final AggregationStore aggregationStore;
  private final AggregatorFactory aggregatorFactory;
  private final SearchClusterComponent searchClusterComponent;
  private final ClientComponent clientComponent;

  @Inject
  public SignalAggregatorResource(CuratorServiceRegistryComponent serviceRegistry,
                                  HistoryStore historyStore,
                                  ConfigurationComponent config,
                                  ServletContext context,
                                  AggregationStore aggregationStore,
                                  AggregatorFactory aggregatorFactory,
                                  SearchClusterComponent searchClusterComponent,
                                  ClientComponent clientComponent) throws Exception {
    super(serviceRegistry, historyStore, config, context);
    this.aggregationStore = aggregationStore;
    this.aggregatorFactory = aggregatorFactory;
    this.searchClusterComponent = searchClusterComponent;
    this.clientComponent = clientComponent;
  }

  @Override
  @GET
  @Path("aggregations")
  public List<String> listAggregations() throws RESTError {
    return aggregationStore.listItems();
  }

  @Override
  @POST
  @Path("aggregations")
  public void postAggregation(AggregationType aggregation) throws RESTError {
    // An id is required because it is the store key and also the value the event query excludes in
    // aggr_id_s.
    if (aggregation == null || aggregation.id == null || aggregation.id.isEmpty()) {
      throw new RESTError(ClientResponse.Status.BAD_REQUEST, Errors.General, "An aggregation needs an id");
    }
    try {
      // Create-only: an existing id raises ItemVersionException and gives 409; nothing here
      // overwrites a stored aggregation.
      aggregationStore.putItem(aggregation.id, aggregation, 0, true);
    } catch (ItemStoreException.ItemVersionException e) {
      throw new RESTError(ClientResponse.Status.CONFLICT, Errors.General, "Aggregation " + aggregation.id + " already exists");
    } catch (ItemStoreException e) {
      throw new RESTError(ClientResponse.Status.INTERNAL_SERVER_ERROR, Errors.ZKPersistence, "Could not store aggregation " + aggregation.id, e);
    }
  }

  /**
   * Runs the aggregation over the collection and answers the job's counts (events read, results
   * written, events removed).
   */
  @POST
  @Path("jobs/{collection}/{id}")
  public Map<String, Object> runJob(@PathParam("collection") String collection, @PathParam("id") String id) throws RESTError {
    ItemReadStore.ItemAndVersion<AggregationType> item = aggregationStore.getItem(id);
    if (!item.isPresent()) {
      throw new RESTError(ClientResponse.Status.NOT_FOUND, Errors.General, "No aggregation " + id);
    }
    AggregationType type = item.get();

    // Final so that the anonymous collector can append to it; doEmit converts each result to a
    // PipelineDocument.
    final List<PipelineDocument> results = new ArrayList<>();
    AggregationContext context = new AggregationContext();
    context.setAggregationType(type);
    // A new job id for each run; it is also returned in the counts.
    context.setAggregationJobId(UUID.randomUUID().toString());
    context.setAggregationTime(System.currentTimeMillis());
    context.setCollector(new AggregationCollector(context) {
      @Override
      protected void doEmit(String key, Aggregatable result) {
        results.add(AggregatableUtils.toPipelineDocument(result));
      }

      @Override
      public Aggregatable newInstance() {
        return new PipelineDocument();
      }

      // Nothing to flush: results are indexed only after aggregator.finish returns.
      @Override
      public void finish() {
      }
    });
    // Without an aggregator name, the SpecialAggregatorBuilder's one is used; a name the factory
    // does not know yields null and a 400.
    EventAggregator aggregator = aggregatorFactory.create(type.aggregator != null ? type.aggregator : SpecialAggregatorBuilder.NAME, context);
    if (aggregator == null) {
      throw new RESTError(ClientResponse.Status.BAD_REQUEST, Errors.General, "No aggregator " + type.aggregator + " for aggregation " + id);
    }

    String outputCollection = type.outputCollection != null ? type.outputCollection : collection;
    String outputPipeline = type.outputPipeline != null ? type.outputPipeline : DEFAULT_OUTPUT_PIPELINE;
    List<String> eventIds = new ArrayList<>();
    try {
      SolrClient solr = searchClusterComponent.getSolrServer(collection);
      SolrQuery query = eventQuery(type);
      // Offset paging; the id tiebreaker in the sort keeps the order stable between pages, and
      // events are deleted only after the loop, so removal cannot shift the offsets.
      for (int start = 0; ; start += PAGE_SIZE) {
        query.setStart(start);
        SolrDocumentList page = solr.query(query).getResults();
        for (SolrDocument event : page) {
          PipelineDocument doc = toPipelineDocument(event);
          eventIds.add(doc.getId());
          // Each grouping field maps to the event's first value of that field, so grouping fields
          // [query, doc_id] give a tuple holding those two values.
          Map<String, Object> tuple = new HashMap<>();
          for (String f : type.groupingFields) {
            tuple.put(f, doc.getFirstFieldValue(f));
          }
          aggregator.processEvent(tuple, doc);
        }
        // A short page ends the loop; with exactly 2000 events the pages are 1000, 1000 and then
        // an empty one, so three queries run.
        if (page.size() < PAGE_SIZE) {
          break;
        }
      }
      // Results are read only after finish returns, so any that the aggregator emits on finish are
      // included.
      aggregator.finish();

      // With no results the pipeline service is not called, so no commit is sent either.
      if (!results.isEmpty()) {
        Optional<IndexPipelineClientResource> pipelines = clientComponent.getResourceClient(IndexPipelineClientResource.class);
        if (!pipelines.isPresent()) {
          // Thrown inside the try but passed through unchanged by the RESTError catch, so the
          // client sees 503.
          throw new RESTError(ClientResponse.Status.SERVICE_UNAVAILABLE, Errors.General, "The index pipeline service is not available");
        }
        List<PipelineDocument> docs = new ArrayList<>(results);
        // The commit document goes last, after all results.
        docs.add(PipelineDocument.newCommit());
        pipelines.get().indexPipelineDocument(outputPipeline, outputCollection, false, false, false, null, null, null, docs, null);
      }
      // Runs only after indexing returned, so a failed indexing step leaves the source events in
      // place; exactly the ids read are deleted, then committed.
      if (type.sourceRemove && !eventIds.isEmpty()) {
        solr.deleteById(eventIds);
        solr.commit();
      }
    } catch (RESTError e) {
      throw e;
    } catch (Exception e) {
      // Any other exception becomes a 500 carrying the original as its cause.
      throw new RESTError(ClientResponse.Status.INTERNAL_SERVER_ERROR, Errors.General,
          "Aggregation " + id + " over collection " + collection + " failed", e);
    }
    log.info("Aggregation job {} over {}: {} events, {} results into {}", context.getAggregationJobId(), collection,
        eventIds.size(), results.size(), outputCollection);

    Map<String, Object> counts = new LinkedHashMap<>();
    counts.put("jobId", context.getAggregationJobId());
    counts.put("events", eventIds.size());
    counts.put("results", results.size());
    // removed equals events when sourceRemove is set, since every event read was deleted, and is 0
    // otherwise.
    counts.put("removed", type.sourceRemove ? eventIds.size() : 0);
    return counts;
  }

  private static SolrQuery eventQuery(AggregationType type) {
    // An empty or missing select query matches all documents.
    SolrQuery query = new SolrQuery(type.selectQuery == null || type.selectQuery.isEmpty() ? "*:*" : type.selectQuery);
    if (!type.signalTypes.isEmpty()) {
      // Builds an OR of quoted types with inner quotes escaped, e.g. [click, view] gives
      // type_s:("click" OR "view").
      StringBuilder fq = new StringBuilder("type_s:(");
      for (int i = 0; i < type.signalTypes.size(); i++) {
        fq.append(i > 0 ? " OR " : "").append('"').append(type.signalTypes.get(i).replace("\"", "\\\"")).append('"');
      }
      query.addFilterQuery(fq.append(')').toString());
    }
    // Excludes documents tagged with this aggregation's id, so results written on earlier runs are
    // not read as events.
    query.addFilterQuery("-aggr_id_s:\"" + type.id.replace("\"", "\\\"") + '"');
    if (type.timeRange != null && !type.timeRange.isEmpty()) {
      // The range text is appended as it stands, e.g. [NOW-1DAY TO NOW].
      query.addFilterQuery("timestamp_tdt:" + type.timeRange);
    }
    // id asc is always the last sort key, e.g. "timestamp_tdt desc" becomes "timestamp_tdt desc,id
    // asc", so paging has a total order.
    query.set("sort", type.sort != null && !type.sort.isEmpty() ? type.sort + ",id asc" : "id asc");
    query.setRows(PAGE_SIZE);
    return query;
  }

  private static PipelineDocument toPipelineDocument(SolrDocument event) {
    // The id is taken as text; id and _version_ are not copied as fields, and each value of a
    // multivalued field is added separately.
    PipelineDocument doc = new PipelineDocument(String.valueOf(event.getFieldValue("id")));
    for (String name : event.getFieldNames()) {
      if ("id".equals(name) || "_version_".equals(name)) continue;
      for (Object value : event.getFieldValues(name)) {
        doc.addField(name, value);
      }
    }
    return doc;
  }
}
