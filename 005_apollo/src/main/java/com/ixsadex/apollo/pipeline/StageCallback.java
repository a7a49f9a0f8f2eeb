package com.ixsadex.apollo.pipeline;

/**
 * Told about every item a stage handles: status reports (e.g. "input", "skip-side-effects",
 * "command.add.ok"), completion and errors. onError may rethrow to abort the run.
 */
public interface StageCallback<T> {

  void report(T message, String status, Stage stage, PipelineContext context, StageConfig stageConfig);

  void onComplete(T message, Stage stage, PipelineContext context, StageConfig stageConfig);

  void onError(T message, Stage stage, PipelineContext context, StageConfig stageConfig, Exception exc) throws Exception;
}
