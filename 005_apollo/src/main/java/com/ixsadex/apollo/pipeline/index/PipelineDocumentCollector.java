/*
 * Gathers the documents a stage writes into one list, in write order, for the caller to read back
 * with getDocuments.
 */
package com.ixsadex.apollo.pipeline.index;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.PipelineCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the documents a stage writes, in order.
 */
public class PipelineDocumentCollector implements PipelineCollector<PipelineDocument> {

  /**
   * Synchronized so that concurrent writes do not corrupt the list; iterating the returned list
   * still needs a lock on it.
   */
  private final List<PipelineDocument> documents = Collections.synchronizedList(new ArrayList<PipelineDocument>());

  @Override
  public void write(PipelineDocument message) {
    documents.add(message);
  }

  public List<PipelineDocument> getDocuments() {
    return documents;
  }
}
