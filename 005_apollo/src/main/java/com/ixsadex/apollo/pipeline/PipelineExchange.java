package com.ixsadex.apollo.pipeline;

/**
 * What a pipeline run carries from stage to stage: the items, their context and the callback.
 */
public interface PipelineExchange<T> extends PipelineCollector<T> {

  PipelineContext getContext();

  StageCallback<T> getCallback();
}
