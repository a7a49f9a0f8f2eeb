/*
 * Lists the error codes of pipeline operations, each with the fixed message that getMessage
 * returns for the ErrorCode interface.
 */
package com.ixsadex.apollo.pipeline;

import com.ixsadex.apollo.common.error.ErrorCode;

/**
 * Error codes of pipeline operations.
 */
public enum PipelineErrors implements ErrorCode {
  PipelineInitError("Error initializing pipeline"),
  PipelineRuntimeError("Error running pipeline"),
  Unknown("Unknown pipeline error"),
  UnknownPipeline("Unknown pipeline"),
  UnknownStage("Unknown stage"),
  UnknownStageType("Unknown stage type");

  public final String message;

  PipelineErrors(String message) {
    this.message = message;
  }

  @Override
  public String getMessage() {
    return message;
  }
}
