/*
 * Reporter that writes the whole metric list to the log at info level, using the list's toString;
 * UsageMonitor uses it alone in test mode.
 */
package com.ixsadex.apollo.usage.reporter;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.models.MetricValue;

import java.util.List;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Singleton
public class LoggingMetricsReporter implements MetricsReporter {

    private static final Logger LOG = LoggerFactory.getLogger(LoggingMetricsReporter.class);

    @Inject
    public LoggingMetricsReporter() {}

    @Override
    public void report(List<MetricValue> metrics) {
        LOG.info("Metrics to report: " + metrics.toString());
    }
}
