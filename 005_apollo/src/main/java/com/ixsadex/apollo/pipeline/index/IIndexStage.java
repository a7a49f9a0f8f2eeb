package com.ixsadex.apollo.pipeline.index;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.Stage;
import com.ixsadex.apollo.pipeline.StageConfig;

/**
 * A stage of an index pipeline: it handles PipelineDocuments.
 */
public interface IIndexStage<E, SC extends StageConfig> extends Stage<PipelineDocument, E, SC> {
}
