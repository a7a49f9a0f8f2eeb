/*
 * Each call reads every counter in the shared usage registry and turns it into one gauge named by
 * the counter's registry name. Counters added to the registry later appear on the next call, with
 * no change needed here.
 */
package com.ixsadex.apollo.usage.source.codahale;

import com.codahale.metrics.Counter;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.models.MetricValue;
import com.ixsadex.apollo.usage.source.LocalMetricsSource;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reports this node's named usage counters, one metric per counter with its count.
 */
@Singleton
@AutoBindSingleton(baseClass = LocalMetricsSource.class, multiple = true)
public class UsageCountersMetricsSource implements LocalMetricsSource {
  private final UsageMetricRegistry registry;

  @Inject
  public UsageCountersMetricsSource(UsageMetricRegistry registry) {
    this.registry = registry;
  }

  @Override
  public List<MetricValue> getMetrics() {
    List<MetricValue> res = new ArrayList<>();
    for (Map.Entry<String, Counter> e : registry.getMetricRegistry().getCounters().entrySet()) {
      // The count is a snapshot of the counter's running total. An empty registry gives an empty
      // list.
      res.add(MetricValue.gauge(e.getKey(), e.getValue().getCount()));
    }
    return res;
  }
}
