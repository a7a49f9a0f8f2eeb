/*
 * Records, for debugging, which documents each index pipeline stage received and, after finish,
 * which documents it produced. report() keeps a copy of every document reported with status
 * 'input'. It groups consecutive reports into stage entries by stage id. finish() then fills each
 * entry's output from the next stage's captured input and gives the last stage the final
 * documents. getCollectedOutput() may only be called after finish().
 */
package com.ixsadex.apollo.pipeline.index;

import com.ixsadex.apollo.client.resources.IndexPipelineClientResource;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.Stage;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.StageConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class DebugCollectingStageCallback implements StageCallback<PipelineDocument> {
  private static final Logger LOG = LoggerFactory.getLogger(DebugCollectingStageCallback.class);

  /**
   * Holds one entry per run of consecutive input reports that share a stage id, in arrival order.
   */
  private final List<IndexPipelineClientResource.StageAndDocs> collected = new ArrayList<>();
  /**
   * Holds copies of input documents keyed by stage id. finish reads them to derive the previous
   * stage's output.
   */
  private final Map<String, List<PipelineDocument>> inputDocs = new HashMap<>();

  /**
   * Set once by finish. getCollectedOutput throws IllegalStateException until it is set.
   */
  private final AtomicBoolean finished = new AtomicBoolean(false);

  public DebugCollectingStageCallback() {}

  public List<IndexPipelineClientResource.StageAndDocs> getCollectedOutput() {
    if (!finished.get())
      throw new IllegalStateException("Need to call 'finish' with the final output documents first");

    return collected;
  }

  public void finish(Collection<PipelineDocument> docsOut) {

    // make sure only called once
    if (finished.compareAndSet(false, true)) {

      // stages are collected in a sequential fashion, so each stage's output is the
      // previously collected input documents of the next stage
      if (collected.size() > 0) {
        // The loop stops one short of the end because entry i takes copies of the documents
        // captured as input to entry i+1. Example: entries A, B and C give A the inputs of B, give
        // B the inputs of C, and give C the docsOut added below.
        for (int i=0; i < collected.size() - 1; i++) {
          IndexPipelineClientResource.StageAndDocs current = collected.get(i);
          IndexPipelineClientResource.StageAndDocs next = collected.get(i + 1);
          List<PipelineDocument> outputDocs = inputDocs.get(next.stageId);
          if (outputDocs != null) {
            for (PipelineDocument doc : outputDocs) {
              current.docs.add(new PipelineDocument(doc));
            }
          }
        }
        // add the final output docs to the last stage
        collected.get(collected.size() - 1).docs.addAll(docsOut);
      }

    }
  }

  @Override
  public void report(PipelineDocument message, String status, Stage stage, PipelineContext context, StageConfig stageConfig) {
    // capture the input docs to each stage
    if (status.equals("input"))
      onErrorOrComplete(message, stage, context, stageConfig, null);

    LOG.debug("PipelineDocument "+message.getId()+" got status '"+status+"' in "+stageConfig.getType()+" Stage "+stageConfig.getId());
  }

  /**
   * Does nothing here; only 'input' reports through report() feed the collection.
   */
  @Override
  public void onComplete(PipelineDocument message, Stage stage, PipelineContext context, StageConfig stageConfig) {
  }

  /**
   * Does nothing and does not rethrow, so errors are neither recorded nor propagated by this
   * callback.
   */
  @Override
  public void onError(PipelineDocument message, Stage stage, PipelineContext context, StageConfig stageConfig, Exception e) throws Exception {
  }

  private void onErrorOrComplete(PipelineDocument message, Stage stage, PipelineContext context, StageConfig stageConfig, Throwable e) {
    // Requires the context to carry a 'stageIndex' Integer; a missing value fails when it is
    // unboxed to int.
    int idx = context.getProperty("stageIndex", Integer.class);
    String type = stageConfig.getType();
    // Uses the configured id, or else the type and index, e.g. type 'x' at index 2 gives 'x::2'.
    String currentId = stageConfig.getId().or(type+"::"+idx);

    List<PipelineDocument> docs = inputDocs.get(currentId);
    if (docs == null) {
      docs = new ArrayList<>();
      inputDocs.put(currentId, docs);
    }

    // Stores a new PipelineDocument built from the message rather than the live message itself.
    docs.add(new PipelineDocument(message));

    // The first report opens the first entry. After that, a new entry opens only when the stage id
    // differs from the last entry's, so repeated reports from one stage share an entry.
    if (collected.size() == 0) {
      IndexPipelineClientResource.StageAndDocs last = new IndexPipelineClientResource.StageAndDocs();
      last.stageId = currentId;
      // The context properties are wrapped in a read-only view, not a copy, when the stage is
      // first seen.
      last.context = Collections.unmodifiableMap(context.getProperties());
      last.stageType = stageConfig.getType();
      if (e != null) {
        last.error = e.getMessage();
      }
      collected.add(last);
    } else {
      IndexPipelineClientResource.StageAndDocs last = collected.get(collected.size() - 1);
      // new stage
      if (!last.stageId.equals(currentId)) {
        last = new IndexPipelineClientResource.StageAndDocs();
        last.stageId = currentId;
        last.context = Collections.unmodifiableMap(context.getProperties());
        last.stageType = stageConfig.getType();
        if (e != null) {
          last.error = e.getMessage();
        }
        collected.add(last);
      }
    }
  }
}
