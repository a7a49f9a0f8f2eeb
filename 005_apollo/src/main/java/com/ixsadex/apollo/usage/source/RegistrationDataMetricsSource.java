/*
 * Copies each property of the registration service's data into a gauge of the same name, passing
 * the value on as an Object without converting it. When no registration client is found, the
 * method returns an empty list without logging. A REST failure is logged as a warning and also
 * yields an empty list, so the read either fully succeeds or adds nothing.
 */
package com.ixsadex.apollo.usage.source;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.client.resources.RegistrationClientResource;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.MetricValue;
import com.ixsadex.apollo.component.ClientComponent;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * {@link ClusterMetricsSource} that reads the {@link RegistrationClientResource.RegistrationData} and
 * propagates the values up to the cluster metrics structure.
 */
@Singleton
@AutoBindSingleton(baseClass = ClusterMetricsSource.class, multiple = true)
public class RegistrationDataMetricsSource implements ClusterMetricsSource {
    private final static Logger LOG = LoggerFactory.getLogger(RegistrationDataMetricsSource.class);

    private final ClientComponent clientComponent;

    @Inject
    public RegistrationDataMetricsSource(ClientComponent clientComponent) {
        this.clientComponent = clientComponent;
    }

    @Override
    public List<MetricValue> getMetrics() {
        Optional<RegistrationClientResource> maybeClient = clientComponent.getResourceClient(RegistrationClientResource.class);
        List<MetricValue> res = new ArrayList<>();
        if (maybeClient.isPresent()) {
            try {
                // The registration data is fetched in one call, and properties are read only after
                // it returns.
                RegistrationClientResource.RegistrationData data = maybeClient.get().get();
                for (Map.Entry<String, Object> entry : data.getProperties().entrySet()) {
                    // Values may be of any type, so the gauge receives them unconverted, unlike
                    // the numeric summing in the aggregating source.
                    res.add(MetricValue.gauge(entry.getKey(), entry.getValue()));
                }
            } catch (RESTError e) {
                LOG.warn("Could not read registration data", e);
            }
        }
        return res;
    }
}
