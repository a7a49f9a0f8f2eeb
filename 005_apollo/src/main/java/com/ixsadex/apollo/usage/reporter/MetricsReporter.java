package com.ixsadex.apollo.usage.reporter;

import com.ixsadex.apollo.common.models.MetricValue;

import java.util.List;

/**
 * Sends a set of usage metrics somewhere.
 */
public interface MetricsReporter {
  void report(List<MetricValue> metrics);
}
