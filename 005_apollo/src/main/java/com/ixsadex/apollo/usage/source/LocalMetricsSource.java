package com.ixsadex.apollo.usage.source;

/**
 * A source of metrics about this node only; the cluster view sums them over all nodes.
 */
public interface LocalMetricsSource extends MetricsSource {
}
