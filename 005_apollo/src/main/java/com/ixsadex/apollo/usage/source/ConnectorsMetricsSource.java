/*
 * Turns the connectors service's usage counters into gauges, one per map entry, each named by its
 * map key. The service client is looked up on each call. When the client is absent, the service is
 * reported unavailable, or the REST call fails, a warning is logged and an empty list is returned.
 * None of these errors reach the caller.
 */
package com.ixsadex.apollo.usage.source;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.client.ClientResourceFactory;
import com.ixsadex.apollo.client.resources.ConnectorsClientResource;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.MetricValue;
import com.ixsadex.apollo.component.ClientComponent;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Singleton
@AutoBindSingleton(baseClass = ClusterMetricsSource.class, multiple = true)
public class ConnectorsMetricsSource implements ClusterMetricsSource {
    private static Logger LOG = LoggerFactory.getLogger(ConnectorsMetricsSource.class);
    private final ClientComponent clientComponent;

    @Inject
    public ConnectorsMetricsSource(ClientComponent clientComponent) {
        this.clientComponent = clientComponent;
    }

    @Override
    public List<MetricValue> getMetrics() {
        List<MetricValue> res = new ArrayList<>();
        // Only one connectors client is read, unlike the aggregating source, which reads every
        // usage client.
        Optional<ConnectorsClientResource> maybeResource = clientComponent.getResourceClient(ConnectorsClientResource.class);
        if (!maybeResource.isPresent()) {
            LOG.warn("Connectors service is not available, unable to retrieve connectors usage metrics");
        } else {
            try {
                Map<String, Long> usageNumbers = maybeResource.get().getUsageNumbers();
                for (Map.Entry<String, Long> entry : usageNumbers.entrySet()) {
                    res.add(MetricValue.gauge(entry.getKey(), entry.getValue()));
                }
            } catch (ClientResourceFactory.ServiceNotAvailableException e) {
                LOG.warn("Connectors service is not available, unable to retrieve connectors usage metrics", e);
            } catch (RESTError e) {
                LOG.warn("Unable to retrieve connectors usage metrics", e);
            }
        }
        // A new list on each call; it is empty on every failure path because entries are added
        // only after the whole map is returned.
        return res;
    }
}
