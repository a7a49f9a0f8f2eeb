/*
 * Stage callback that counts completions and errors per stage id, per stage type and per
 * collection in a shared metrics registry, and folds in the counters kept in the per-run context.
 * report only logs at debug level. onError rethrows after counting, so the error reaches the stage
 * loop and stops it.
 */
package com.ixsadex.apollo.pipeline;

import com.codahale.metrics.Counter;
import com.codahale.metrics.MetricRegistry;

import java.util.Map;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class CountingStageCallback<T> implements StageCallback<T> {

  private static final Logger LOG = LoggerFactory.getLogger(CountingStageCallback.class);

  protected final MetricRegistry registry;

  public CountingStageCallback(MetricRegistry registry) {
    this.registry = registry;
  }

  public void report(T message, String status, Stage stage, PipelineContext context, StageConfig stageConfig) {
    LOG.debug("Stage "+getId(stageConfig)+" reported status: "+status);
  }

  public void onComplete(T item, Stage stage, PipelineContext ctx, StageConfig stageConfig) {
    registry.counter("stage.id."+getId(stageConfig)).inc();
    registry.counter("stage.type."+stageConfig.getType()).inc();

    // The collection comes from the context and falls back to "MISSING"; for id s1 and collection
    // docs, the counter is "stage.id.s1.collection.docs".
    String collection = ctx.getProperty("collection", "MISSING", String.class);
    registry.counter("stage.id."+ getId(stageConfig)+".collection."+collection).inc();

    // Moves the context's current counter totals into the registry on each item, so only the
    // increments made since the last report are added.
    for (Map.Entry<String, Counter> entry : ctx.getMetrics().getCounters().entrySet()) {
      long count = entry.getValue().getCount();
      registry.counter(entry.getKey()).inc(count);
      entry.getValue().dec(count);
    }
  }

  public void onError(T doc, Stage stage, PipelineContext ctx, StageConfig stageConfig, Exception exc) throws Exception {
    registry.counter("stage.id."+ getId(stageConfig)+".errors").inc();
    registry.counter("stage.type."+stageConfig.getType()+".errors").inc();

    String collection = ctx.getProperty("collection", "MISSING", String.class);
    registry.counter("stage.id."+ getId(stageConfig)+".collection."+collection+".error").inc();

    // The same drain as in onComplete, so counts recorded before a failure are not lost.
    for (Map.Entry<String, Counter> entry : ctx.getMetrics().getCounters().entrySet()) {
      long count = entry.getValue().getCount();
      registry.counter(entry.getKey()).inc(count);
      entry.getValue().dec(count);
    }

    // The original exception is wrapped as the cause, so the first failing message ends the
    // stage's loop.
    throw new Exception(exc);
  }

  private String getId(StageConfig stageConfig) {
    if (stageConfig.getId().isPresent()) {
      return stageConfig.getId().get();
    } else {
      return "anonymous";
    }
  }
}
