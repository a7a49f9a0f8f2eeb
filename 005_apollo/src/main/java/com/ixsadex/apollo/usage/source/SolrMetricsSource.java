/*
 * Collects Solr statistics: counts of clusters, nodes, collections and documents, plus search
 * request and search time rates, both in total and per collection type. Totals walk every search
 * cluster in the store and every collection Solr lists for it. Per-type figures instead walk the
 * collection records from the collection component and look up each record's Solr client and Solr
 * collection name. Each figure is polled in its own try block, so one failing query drops only
 * that metric with a warning and the rest are still returned.
 */
package com.ixsadex.apollo.usage.source;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.common.models.MetricValue;
import com.ixsadex.apollo.common.models.SearchCluster;
import com.ixsadex.apollo.component.CollectionComponent;
import com.ixsadex.apollo.component.CollectionMetricHelper;
import com.ixsadex.apollo.component.SearchClusterComponent;
import com.ixsadex.apollo.solr.client.SolrClient;
import com.ixsadex.apollo.solr.client.SolrCloudClient;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * {@link ClusterMetricsSource} that reads various metrics from
 * all resources available in Solr.
 */
@Singleton
@AutoBindSingleton(baseClass = ClusterMetricsSource.class, multiple = true)
public class SolrMetricsSource implements ClusterMetricsSource {
    private static final Logger LOG = LoggerFactory.getLogger(SolrMetricsSource.class);
    public static final String NUM_CLUSTERS = "solr.clusters";
    public static final String NUM_NODES = "solr.nodes";
    public static final String NUM_COLLECTIONS = "solr.collections";
    public static final String NUM_DOCS = "solr.docs";
    public static final String NUM_SEARCH_REQUESTS_PREFIX = "solr.search";
    public static final String NUM_SEARCH_REQUESTS_SUFFIX = "requests.rate";
    /**
     * Resolves to "solr.search.requests.rate"; per-type keys insert the lowercased type between
     * the prefix and the suffix.
     */
    public static final String NUM_SEARCH_REQUESTS = NUM_SEARCH_REQUESTS_PREFIX + "." +
            NUM_SEARCH_REQUESTS_SUFFIX;
    public static final String SEARCH_TIME_PREFIX = "solr.search";
    public static final String SEARCH_TIME_SUFFIX = "totalTime.rate";
    /**
     * Resolves to "solr.search.totalTime.rate".
     */
    public static final String SEARCH_TIME = SEARCH_TIME_PREFIX + "." +
            SEARCH_TIME_SUFFIX;

    private final CollectionComponent collectionComponent;
    private final CollectionMetricHelper collectionMetrics;
    private final SearchClusterComponent searchClusterComponent;

    @Inject
    public SolrMetricsSource(SearchClusterComponent searchClusterComponent,
                             CollectionComponent collectionComponent,
                             CollectionMetricHelper collectionMetrics) {
        this.searchClusterComponent = searchClusterComponent;
        this.collectionComponent = collectionComponent;
        this.collectionMetrics = collectionMetrics;
    }

    @Override
    public List<MetricValue> getMetrics() {
        List<MetricValue> metrics = new ArrayList<>();
        // This block catches only IOException, the checked error declared by getNumberOfClusters;
        // the later blocks catch Exception.
        try {
            metrics.add(MetricValue.gauge(NUM_CLUSTERS, getNumberOfClusters()));
        } catch (IOException e) {
            LOG.warn("Could not poll Solr metric " + NUM_CLUSTERS + ", skipping", e);
        }
        try {
            metrics.add(MetricValue.gauge(NUM_NODES, getNumberOfNodes()));
        } catch (Exception e) {
            LOG.warn("Could not poll Solr metric " + NUM_NODES + ", skipping", e);
        }
        try {
            metrics.add(MetricValue.gauge(NUM_COLLECTIONS, getNumberOfCollections()));
        } catch (Exception e) {
            LOG.warn("Could not poll Solr metric " + NUM_COLLECTIONS + ", skipping", e);
        }
        try {
            metrics.add(MetricValue.gauge(NUM_DOCS, getNumberOfDocuments()));
        } catch (Exception e) {
            LOG.warn("Could not poll Solr metric " + NUM_DOCS + ", skipping", e);
        }
        for (Collection.CollectionType collectionType : Collection.CollectionType.values()) {
            // The key is the document metric plus the lowercased type name; for example, a type
            // whose toString is ABC gives "solr.docs.abc".
            String key = NUM_DOCS + "." + collectionType.toString().toLowerCase();
            try {
                metrics.add(MetricValue.gauge(key, getNumberOfDocuments(collectionType)));
            } catch (Exception e) {
                LOG.warn("Could not poll Solr metric " + key + ", skipping", e);
            }
        }
        try {
            // Both rates come from one pass, so if it fails neither is added, and the warning
            // names only the request key.
            MBeanAggregateStats stats = getTotalSearchStats();
            metrics.add(MetricValue.rate(NUM_SEARCH_REQUESTS, stats.requests));
            // Total time is a float cast to long, so 12.9 becomes 12.
            metrics.add(MetricValue.rate(SEARCH_TIME, (long) stats.totalTime));
        } catch (Exception e) {
            LOG.warn("Could not poll Solr metric " + NUM_SEARCH_REQUESTS + ", skipping", e);
        }
        for (Collection.CollectionType collectionType : Collection.CollectionType.values()) {
            // For a type ABC this gives "solr.search.abc.requests.rate" and
            // "solr.search.abc.totalTime.rate".
            String numSearchRequests = NUM_SEARCH_REQUESTS_PREFIX + "." +
                    collectionType.toString().toLowerCase() + "." + NUM_SEARCH_REQUESTS_SUFFIX;
            String searchTime = SEARCH_TIME_PREFIX + "." +
                    collectionType.toString().toLowerCase() + "." + SEARCH_TIME_SUFFIX;
            try {
                MBeanAggregateStats stats = getSearchStats(collectionType);
                metrics.add(MetricValue.rate(numSearchRequests, stats.requests));
                metrics.add(MetricValue.rate(searchTime, (long) stats.totalTime));
            } catch (Exception e) {
                LOG.warn("Could not poll Solr metric " + numSearchRequests + ", skipping", e);
            }
        }
        return metrics;
    }

    /**
     * Number of connected SolrClusters
     * @return number of clusters
     * @throws IOException some storage error occurred
     */
    private int getNumberOfClusters() throws IOException {
        // Counts the cluster records held in the store, whether or not they are reachable.
        return searchClusterComponent.getSearchClusterStore().getItems().size();
    }

    /**
     * Cloud clusters contribute the size of their cached live-node set, and any other cluster
     * counts as one node; for example, one cloud cluster with 3 live nodes plus two standalone
     * clusters gives 5. The cast expects the client returned for a cloud cluster to be a
     * SolrCloudClient.
     */
    private long getNumberOfNodes() {
        long res = 0;
        List<SearchCluster> clusters = searchClusterComponent.getSearchClusterStore().getItems();
        for (SearchCluster sc : clusters) {
            if (sc.isCloud()) {
                res += ((SolrCloudClient) searchClusterComponent.getSolrClient(sc)).getSolrLiveNodesCache()
                        .getLiveNodes().size();
            } else {
                res++;
            }
        }
        return res;
    }

    /**
     * Sums the sizes of each cluster's collection list; an exception from any cluster aborts the
     * whole count.
     */
    private long getNumberOfCollections() throws Exception {
        long res = 0;
        List<SearchCluster> clusters = searchClusterComponent.getSearchClusterStore().getItems();
        for (SearchCluster sc : clusters) {
            SolrClient solrClient = searchClusterComponent.getSolrClient(sc);
            res += solrClient.listCollections().size();
        }
        return res;
    }

    /**
     * Counts documents in every collection Solr reports, whether or not the collection component
     * holds a record for it, so this total can differ from the sum of the per-type totals.
     */
    private long getNumberOfDocuments() throws Exception {
        long res = 0;
        List<SearchCluster> clusters = searchClusterComponent.getSearchClusterStore().getItems();
        for (SearchCluster sc : clusters) {
            SolrClient solrClient = searchClusterComponent.getSolrClient(sc);
            for (String collection : solrClient.listCollections()) {
                res += getNumberOfDocumentsInCollection(solrClient, collection);
            }
        }
        return res;
    }

    /**
     * Only collection records of the given type count. A record whose Solr collection does not
     * exist on its client is skipped rather than raising an error.
     */
    private long getNumberOfDocuments(Collection.CollectionType collectionType) throws Exception {
        long res = 0;
        java.util.Collection<Collection> collections = collectionComponent.listCollections();
        for (Collection collection : collections) {
            if (collectionType == collection.type) {
                String solrCollectionName = collection.solrParams.name;
                SolrClient solrClient = searchClusterComponent.getSolrClientForCollection(collection.id);
                if (solrClient.collectionExists(solrCollectionName)) {
                    res += getNumberOfDocumentsInCollection(solrClient, solrCollectionName);
                }
            }
        }
        return res;
    }

    /**
     * Both the total and the per-type document counts go through this helper call, so they measure
     * documents the same way.
     */
    private long getNumberOfDocumentsInCollection(SolrClient solrClient, String collection) throws Exception {
        return collectionMetrics.getNumberOfDocuments(solrClient, collection);
    }

    /**
     * Uses the helper overload that takes a client and a Solr collection name, while
     * getSearchStats passes the collection record instead. Both methods add into one holder that
     * starts at zero requests and zero time.
     */
    private MBeanAggregateStats getTotalSearchStats() throws Exception {
        MBeanAggregateStats res = new MBeanAggregateStats(0, 0);
        List<SearchCluster> clusters = searchClusterComponent.getSearchClusterStore().getItems();
        for (SearchCluster sc : clusters) {
            SolrClient solrClient = searchClusterComponent.getSolrClient(sc);
            for (String collection : solrClient.listCollections()) {
                CollectionMetricHelper.RequestsAndTime item = collectionMetrics.getAggregatedSearchStats(solrClient, collection);
                res.requests += item.requests;
                res.totalTime += item.totalTime;
            }
        }
        return res;
    }

    private MBeanAggregateStats getSearchStats(Collection.CollectionType collectionType) throws Exception {
        MBeanAggregateStats res = new MBeanAggregateStats(0, 0);
        java.util.Collection<Collection> collections = collectionComponent.listCollections();
        for (Collection collection : collections) {
            if (collection.type == collectionType) {
                String solrCollectionName = collection.solrParams.name;
                SolrClient solrClient = searchClusterComponent.getSolrClientForCollection(collection.id);
                if (solrClient.collectionExists(solrCollectionName)) {
                    // This overload receives the collection record, not the client looked up
                    // above; that client is used here only for the existence check.
                    CollectionMetricHelper.RequestsAndTime item = collectionMetrics.getAggregatedSearchStats(collection);
                    res.requests += item.requests;
                    res.totalTime += item.totalTime;
                }
            }
        }
        return res;
    }

    /**
     * Mutable accumulator; the enclosing class updates its private fields directly, which Java
     * permits for nested classes.
     */
    private static class MBeanAggregateStats {
        private long requests;
        /**
         * Kept as a float while summing, and cast to long only when reported.
         */
        private float totalTime;

        MBeanAggregateStats(long requests, float totalTime) {
            this.requests = requests;
            this.totalTime = totalTime;
        }
    }
}
