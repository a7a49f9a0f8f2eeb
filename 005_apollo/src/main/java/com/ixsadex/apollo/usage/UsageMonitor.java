/*
 * Collects usage metrics on a fixed schedule and passes them to every configured reporter. start
 * waits until the usage client resource becomes available, then creates a rate converter and a
 * single-thread scheduler. The scheduled task first sends the server info metrics once, then the
 * usage metrics, and skips any tick while usage monitoring is disabled in configuration. Test mode
 * reports only to the log every minute, instead of to both reporters every week. shutdown stops
 * the scheduler, so the same object can be started and stopped as leadership changes.
 */
package com.ixsadex.apollo.usage;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.ixsadex.apollo.client.ClientResourceFactory;
import com.ixsadex.apollo.client.resources.UsageClientResource;
import com.ixsadex.apollo.common.models.MetricValue;
import com.ixsadex.apollo.component.ClientComponent;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.usage.reporter.LoggingMetricsReporter;
import com.ixsadex.apollo.usage.reporter.LucidMetricsReporter;
import com.ixsadex.apollo.usage.reporter.MetricsReporter;
import com.ixsadex.apollo.usage.source.MetricsSource;
import com.ixsadex.apollo.usage.source.ServerInfoMetricsSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class UsageMonitor {

    private static final Logger LOG = LoggerFactory.getLogger(UsageMonitor.class);

    private final ClientComponent clientComponent;

    private final ConfigurationComponent config;

    /**
     * Guards reportOnce so the server info metrics go out a single time for this object's life,
     * even across restarts.
     */
    private final AtomicBoolean serverInfoReported = new AtomicBoolean(false);

    private final MetricsSource serverInfoMetricsSource;

    private final List<MetricsReporter> reporters;

    /**
     * Null until the resource callback in start has run, which is why shutdown checks for null.
     */
    private ScheduledExecutorService scheduler;

    private RateConverter rateConverter;

    private final long periodInMin;

    @Inject
    public UsageMonitor(ClientComponent clientComponent,
                        ConfigurationComponent config,
                        LoggingMetricsReporter loggingReporter,
                        LucidMetricsReporter lucidReporter,
                        ServerInfoMetricsSource serverInfoMetricsSource) {

        this.clientComponent = clientComponent;
        this.serverInfoMetricsSource = serverInfoMetricsSource;
        this.config = config;

        if(config.usageMonitorTestMode()) {
            this.reporters = Collections.singletonList(loggingReporter);
            // Test mode reports every minute, but only after the fixed 60-minute initial delay
            // used in start.
            this.periodInMin = 1;
        } else {
            this.reporters = Arrays.asList(loggingReporter, lucidReporter);
            this.periodInMin = 60 * 24 * 7;  // Send usage report every week
        }
    }

    public void start() {
        clientComponent.onResourceAvailable(UsageClientResource.class, new ClientResourceFactory.ResourceAvailableCallback<UsageClientResource>() {
            @Override
            public void available(UsageClientResource resource) {
                // The scheduler is created even when monitoring is disabled, and the flag is
                // checked again on each run, so enabling it later takes effect at the next tick.
                if (!isEnabled()) {
                    LOG.info("IxsaDex Usage Monitor is disabled");
                } else {
                    LOG.info("Starting IxsaDex Usage Monitor" + (config.usageMonitorTestMode() ? " in test mode" : ""));
                }

                rateConverter = new RateConverter();

                scheduler = Executors.newScheduledThreadPool(1);
                Runnable runnable = new Runnable() {
                    public void run() {
                        if (isEnabled()) {
                            // Catching Throwable matters here: once the task throws,
                            // scheduleAtFixedRate cancels all later runs.
                            try {
                                reportOnce();
                                report();
                            } catch (Throwable e) {
                                LOG.warn("Could not run scheduled heartbeat job:", e);
                            }
                        }
                    }
                };

                // The first run comes after 60 minutes, then one every periodInMin minutes; in
                // normal mode that is 60 * 24 * 7 = 10080 minutes.
                scheduler.scheduleAtFixedRate(runnable, 60, periodInMin, TimeUnit.MINUTES);
            }
        });
    }

    private boolean isEnabled() {
        return config.usageMonitorEnabled();
    }

    public void report() {
        try {
            Optional<UsageClientResource> maybeUsageClient = clientComponent.getResourceClient(UsageClientResource.class);

            if (maybeUsageClient.isPresent()) {
                UsageClientResource usageClient = maybeUsageClient.get();
                // Metrics of type RATE are rewritten in place by the converter; if a conversion
                // fails, it is logged and that metric keeps its original value.
                List<MetricValue> metrics = usageClient.getUsageMetrics(false, false);

                for (MetricValue metric : metrics) {
                    if (metric.getType() == MetricValue.Type.RATE) {
                        try {
                            metric.setValue(rateConverter.convertToRate(metric));
                        } catch (Exception e) {
                            LOG.warn("Could not convert " + metric + " to rate", e);
                        }
                    }
                }

                report(metrics);
            } else {
                LOG.warn("UsageClientResource isn't available; cannot report metrics");
            }
        } catch (Throwable e) {
            LOG.warn("Could not report Usage statistics", e);
        }
    }

    private void report(List<MetricValue> metrics) {
        for (MetricsReporter reporter : reporters) {
            reporter.report(metrics);
        }
    }

    public void reportOnce() {

        // report the server info metrics once
        if (serverInfoReported.get()) {
            return;
        }

        // The flag is set before fetching, so a failure in the source or in a reporter is not
        // retried on the next tick.
        serverInfoReported.set(true);

        List<MetricValue> metrics = serverInfoMetricsSource.getMetrics();
        report(metrics);
    }

    public void shutdown() {
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }
}
