package com.ixsadex.apollo.pipeline;

/**
 * Receives the items a stage emits.
 */
public interface PipelineCollector<T> {

  void write(T message);
}
