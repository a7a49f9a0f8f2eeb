package com.ixsadex.apollo.usage.source;

/**
 * A source of metrics about the whole cluster (asked on one node).
 */
public interface ClusterMetricsSource extends MetricsSource {
}
