package com.ixsadex.apollo.pipeline;

/**
 * A pipeline stage: handles one item M of exchange type E with a config SC, writing what it emits
 * to the collector.
 */
public interface Stage<M, E, SC extends StageConfig> {

  String getPipelineType();

  void init() throws Exception;

  Class<SC> getStageConfigClass();

  void process(M message, PipelineContext context, SC stageConfig, PipelineCollector<M> collector, StageCallback<M> callback) throws Exception;
}
