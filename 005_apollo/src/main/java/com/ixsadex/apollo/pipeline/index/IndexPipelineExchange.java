package com.ixsadex.apollo.pipeline.index;

import com.codahale.metrics.MetricRegistry;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.AbstractPipelineExchange;
import com.ixsadex.apollo.pipeline.StageCallback;

/**
 * The exchange carried through an index pipeline route: the documents between stages.
 */
public class IndexPipelineExchange extends AbstractPipelineExchange<PipelineDocument> {

  public IndexPipelineExchange(StageCallback<PipelineDocument> callback, MetricRegistry globalMetricRegistry) {
    super(callback, globalMetricRegistry);
  }

  public IndexPipelineExchange(StageCallback<PipelineDocument> callback, MetricRegistry globalMetricRegistry,
                               PipelineDocument... documents) {
    super(callback, globalMetricRegistry, documents);
  }
}
