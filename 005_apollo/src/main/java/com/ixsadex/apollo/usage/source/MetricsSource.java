package com.ixsadex.apollo.usage.source;

import com.ixsadex.apollo.common.models.MetricValue;

import java.util.List;

/**
 * Something that can report usage metrics.
 */
public interface MetricsSource {
  List<MetricValue> getMetrics();
}
