/*
 * Builds one cluster-wide metric list by asking every usage-service client that the client
 * component returns for its metrics and summing those metrics by name. A "nodes" gauge records how
 * many clients were found, and this count includes clients whose read later fails. Metrics are
 * merged in a map keyed by name, so the first node to report a name supplies the MetricValue
 * object and later nodes add their values into it. When no clients are available, the result is an
 * empty list.
 */
package com.ixsadex.apollo.usage.source;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.client.resources.UsageClientResource;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.MetricValue;
import com.ixsadex.apollo.component.ClientComponent;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * {@link ClusterMetricsSource} that aggregates metrics across one or more usage-service resources
 * and produces a merged report.
 */
@Singleton
@AutoBindSingleton(baseClass = ClusterMetricsSource.class, multiple = true)
public class AggregatingMetricsSource implements ClusterMetricsSource {
    private final static Logger LOG = LoggerFactory.getLogger(AggregatingMetricsSource.class);
    /**
     * Metric name for the client count; if a node also reports a metric with this name, that value
     * is summed onto the count.
     */
    public static final String NUM_NODES = "nodes";

    private final ClientComponent clientComponent;

    @Inject
    public AggregatingMetricsSource(ClientComponent clientComponent) {
        this.clientComponent = clientComponent;
    }

    @Override
    public List<MetricValue> getMetrics() {
        Map<String, MetricValue> aggrMap = new HashMap<>();
        Optional<List<UsageClientResource>> maybeClients = clientComponent.getAllResourceClients(UsageClientResource.class);
        if (maybeClients.isPresent()) {
            List<UsageClientResource> clients = maybeClients.get();
            LOG.debug("Found " + clients.size() + " " + UsageClientResource.class.getName() + " service instances");
            aggrMap.put(NUM_NODES, MetricValue.gauge(NUM_NODES, clients.size()));
            for (UsageClientResource client : clients) {
                List<MetricValue> nodeMetrics;
                try {
                    // The two flags are passed exactly as shown; their meaning is defined by the
                    // usage client.
                    nodeMetrics = client.getUsageMetrics(true, false);
                } catch (RESTError e) {
                    LOG.warn("Could not read metrics from usage service", e);
                    // A failing node is skipped so the remaining nodes still contribute, but it
                    // stays counted in the nodes gauge.
                    continue;
                }
                for (MetricValue metric : nodeMetrics) {
                    MetricValue val = aggrMap.get(metric.getName());
                    if (val == null) {
                        aggrMap.put(metric.getName(), metric);
                    } else {
                        // Both values are read as Numbers and summed as longs, so any fraction is
                        // dropped; for example, 3 and 4 merge into 7, stored on the object first
                        // put in the map. Setting the value changes the object returned by the
                        // first node.
                        val.setValue(((Number) val.getValue()).longValue() + ((Number) metric.getValue()).longValue());
                    }
                }
            }
            // The list follows HashMap order, not the order in which nodes answered.
            return new ArrayList<>(aggrMap.values());
        } else {
            return new ArrayList<>();
        }
    }
}
