package com.ixsadex.apollo.pipeline;

/**
 * Marks stages that change things outside the pipeline (e.g. write to Solr); they are passed over
 * when a run is simulated.
 */
public interface WithSideEffects {
}
