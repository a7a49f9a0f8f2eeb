/*
 * Reads Solr collection statistics over the client's HTTP APIs. getNumberOfDocuments takes
 * numFound from a rows=0 match-all query; getAggregatedSearchStats resolves the collection's
 * client, then sums request counts and total times from the mbeans QUERYHANDLER category.
 */
package com.ixsadex.apollo.component;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.solr.client.SolrClient;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

import shaded.org.codehaus.jackson.JsonNode;

/**
 * Reads document counts and search statistics of Solr collections: the count from a rows=0
 * query, the statistics from the collection's /admin/mbeans query handlers (only the handlers
 * registered by path, e.g. "/select", so none is counted twice; on SolrCloud the statistics are
 * those of the core that answers).
 */
@Singleton
public class CollectionMetricHelper {

  /**
   * Accumulator filled by getAggregatedSearchStats; totalTime is a float sum of each counted
   * handler's totalTime as Solr reports it.
   */
  public static class RequestsAndTime {
    public long requests;
    public float totalTime;
  }

  private final SearchClusterComponent searchClusterComponent;

  @Inject
  public CollectionMetricHelper(SearchClusterComponent searchClusterComponent) {
    this.searchClusterComponent = searchClusterComponent;
  }

  public long getNumberOfDocuments(SolrClient solrClient, String collection) throws Exception {
    MultivaluedMap<String, String> params = new MultivaluedMapImpl();
    params.putSingle("q", "*:*");
    params.putSingle("rows", "0");
    JsonNode resp = solrClient.getSearchAPI().doGetRequest("/" + collection + "/select", params, JsonNode.class);
    // path() yields a missing node rather than null, so a response without numFound gives 0
    // instead of an exception.
    return resp.path("response").path("numFound").asLong();
  }

  public RequestsAndTime getAggregatedSearchStats(Collection collection) throws Exception {
    // The client is chosen by collection.id, while the request path uses the Solr-side name in
    // solrParams.name.
    SolrClient solrClient = searchClusterComponent.getSolrClientForCollection(collection.id);
    return getAggregatedSearchStats(solrClient, collection.solrParams.name);
  }

  public RequestsAndTime getAggregatedSearchStats(SolrClient solrClient, String collection) throws Exception {
    MultivaluedMap<String, String> params = new MultivaluedMapImpl();
    params.putSingle("stats", "true");
    params.putSingle("cat", "QUERYHANDLER");
    JsonNode resp = solrClient.getMBeanAPI().doGetRequest("/" + collection + "/admin/mbeans", params, JsonNode.class);
    RequestsAndTime res = new RequestsAndTime();
    // A response without this category yields no entries, leaving both totals at zero.
    JsonNode handlers = resp.path("solr-mbeans").path("QUERYHANDLER");
    java.util.Iterator<Map.Entry<String, JsonNode>> it = handlers.getFields();
    while (it.hasNext()) {
      Map.Entry<String, JsonNode> e = it.next();
      String handlerClass = e.getValue().path("class").asText();
      // Keys like "/select" pass, while class-named registrations of the same handler fail the
      // slash test and are skipped; example: /select with 10 requests over 50 ms plus /query with
      // 5 over 20 ms gives 15 and 70.
      if (e.getKey().startsWith("/") && handlerClass.endsWith("SearchHandler")) {
        JsonNode stats = e.getValue().path("stats");
        res.requests += stats.path("requests").asLong();
        res.totalTime += (float) stats.path("totalTime").asDouble();
      }
    }
    return res;
  }
}
