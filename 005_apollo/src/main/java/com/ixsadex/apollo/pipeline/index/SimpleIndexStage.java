/*
 * Adapts a stage that maps one document to at most one document to the collector form of Stage.
 * Subclasses implement the four-argument process, and the five-argument process either writes its
 * result to the collector or reports the discard.
 */
package com.ixsadex.apollo.pipeline.index;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.PipelineCollector;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.StageConfig;

/**
 * An index stage that maps one document to at most one document: the document returned is passed
 * on, null drops the document.
 */
public abstract class SimpleIndexStage<SC extends StageConfig> extends IndexStage<SC> {

  protected SimpleIndexStage() {
    super();
  }

  public abstract PipelineDocument process(PipelineContext context, SC config, PipelineDocument document,
                                           StageCallback<PipelineDocument> callback) throws Exception;

  @Override
  public void process(PipelineDocument document, PipelineContext context, SC config,
                      PipelineCollector<PipelineDocument> collector,
                      StageCallback<PipelineDocument> callback) throws Exception {
    // Exceptions thrown by the subclass pass through unchanged, and then nothing is written or
    // reported.
    PipelineDocument result = process(context, config, document, callback);
    if (result != null) {
      collector.write(result);
    } else {
      // A dropped document is reported with status discarded, so the callback still hears about
      // it.
      callback.report(document, "discarded", this, context, config);
    }
  }
}
