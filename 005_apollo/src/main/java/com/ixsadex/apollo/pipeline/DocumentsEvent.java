package com.ixsadex.apollo.pipeline;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Documents raised by a stage during a run, of a named type, to be indexed elsewhere by whoever
 * handles the context's events.
 */
public class DocumentsEvent {

  private final String type;
  private final PipelineContext context;
  private final List<PipelineDocument> documents;

  public DocumentsEvent(String type, PipelineContext context, Collection<PipelineDocument> documents) {
    this.type = type;
    this.context = context;
    this.documents = new ArrayList<PipelineDocument>(documents);
  }

  public String getType() {
    return type;
  }

  public PipelineContext getContext() {
    return context;
  }

  public List<PipelineDocument> asList() {
    return documents;
  }
}
