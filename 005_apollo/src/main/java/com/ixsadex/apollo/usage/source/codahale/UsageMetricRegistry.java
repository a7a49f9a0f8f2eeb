package com.ixsadex.apollo.usage.source.codahale;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Singleton;

/**
 * The named usage counters of this node, kept apart from the service's own metrics.
 */
@Singleton
public class UsageMetricRegistry {
  private final MetricRegistry metricRegistry = new MetricRegistry();

  public MetricRegistry getMetricRegistry() {
    return metricRegistry;
  }
}
