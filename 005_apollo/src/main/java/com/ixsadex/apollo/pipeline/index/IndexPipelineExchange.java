package com.ixsadex.apollo.pipeline.index;

import com.codahale.metrics.MetricRegistry;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.AbstractPipelineExchange;
import com.ixsadex.apollo.pipeline.StageCallback;

import java.util.ArrayList;
import java.util.List;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonValue;

/**
 * The exchange carried through an index pipeline route: the documents between stages. As JSON (an
 * escape route) it is the list of its documents; read back, they go on with the default callback
 * and a new context.
 */
public class IndexPipelineExchange extends AbstractPipelineExchange<PipelineDocument> {

  public IndexPipelineExchange(StageCallback<PipelineDocument> callback, MetricRegistry globalMetricRegistry) {
    super(callback, globalMetricRegistry);
  }

  public IndexPipelineExchange(StageCallback<PipelineDocument> callback, MetricRegistry globalMetricRegistry,
                               PipelineDocument... documents) {
    super(callback, globalMetricRegistry, documents);
  }

  @JsonCreator
  public static IndexPipelineExchange fromDocuments(List<PipelineDocument> documents) {
    return new IndexPipelineExchange(IndexCamelPipeline.DEFAULT_CALLBACK, new MetricRegistry(),
        documents.toArray(new PipelineDocument[documents.size()]));
  }

  /** Takes the documents waiting for the next stage, as the pipeline's iteration does. */
  @JsonValue
  public List<PipelineDocument> takeDocuments() {
    List<PipelineDocument> documents = new ArrayList<PipelineDocument>();
    while (hasNext()) {
      documents.add(next());
    }
    return documents;
  }
}
