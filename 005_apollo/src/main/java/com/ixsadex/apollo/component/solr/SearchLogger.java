/*
 * Turns a search log event into a Solr input document and adds it to the search-logs collection
 * that the configuration maps the event's collection to. The document goes through the cluster
 * component's buffering Solr server, using that component's commit-within value for the target
 * collection. A failed lookup or add is logged as a warning and is not thrown.
 */
package com.ixsadex.apollo.component.solr;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.models.SearchLogEvent;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.SearchClusterComponent;

import java.util.List;

import org.apache.solr.common.SolrInputDocument;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Singleton
public class SearchLogger {
  private static Logger LOG = LoggerFactory.getLogger(SearchLogger.class);

  private final SearchClusterComponent searchClusterComponent;
  private final ConfigurationComponent config;

  @Inject
  public SearchLogger(SearchClusterComponent searchClusterComponent, ConfigurationComponent config) {
    this.config = config;
    this.searchClusterComponent = searchClusterComponent;
  }

  public void log(SearchLogEvent event) {
    SolrInputDocument doc = new SolrInputDocument();
    doc.addField("id", event.id);
    doc.addField("collection_s", event.collection);
    doc.addField("q_txt", event.q);
    doc.addField("q_s", event.q);
    doc.addField("qtime_l", Long.valueOf(event.qtime));
    doc.addField("totaltime_l", Long.valueOf(event.totaltime));
    doc.addField("numdocs_l", Long.valueOf(event.numdocs));
    doc.addField("timestamp_dt", event.timestamp);
    doc.addField("httpmethod_s", event.httpMethod);

    // Each request parameter becomes a multivalued field named req_<key>_ss, with one value added
    // per list element; for example, a parameter fq with values a and b gives req_fq_ss holding
    // both a and b.
    for (String key : event.params.keySet()) {
      for (String value : (List<String>) (List) event.params.get(key)) {
        doc.addField("req_" + key + "_ss", value);
      }
    }

    // The lookup and the add are inside the try, so any failure here only logs a warning and drops
    // this event; the caller's search is not affected.
    try {
      String searchLogsCollectionName = config.getSearchLogsCollectionName(event.collection);
      int commitWithin = searchClusterComponent.getCommitWithin(searchLogsCollectionName);
      searchClusterComponent.getBufferingSolrServer(searchLogsCollectionName).add(doc, commitWithin);
    } catch (Exception e) {
      LOG.warn("Could not log search request", e);
    }
  }
}
