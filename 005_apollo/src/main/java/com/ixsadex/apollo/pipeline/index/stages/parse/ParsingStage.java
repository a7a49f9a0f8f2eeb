package com.ixsadex.apollo.pipeline.index.stages.parse;

import com.google.common.base.Optional;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.PipelineCollector;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.StageConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * A stage that turns a raw stream (a request body, or a document's raw content) into documents.
 */
public interface ParsingStage<SC extends StageConfig> {

  /**
   * @param entityId       id of the input, if known; parsed documents' ids derive from it
   * @param entityMetadata what is known about the input, e.g. Content-Type or resourceName
   */
  void parse(InputStream entityStream, Optional<String> entityId, Map<String, String> entityMetadata,
             PipelineContext context, SC stageConfig, PipelineCollector<PipelineDocument> collector,
             StageCallback<PipelineDocument> callback) throws IOException;
}
