/*
 * Holds the messages of one pipeline run as it moves through the stages. A stage reads from the
 * inbound queue through the Iterator methods and writes its results to the outbound queue through
 * the collector's write, and then finish moves the output into the input for the next stage. The
 * exchange also carries the current stage config, the per-run context, the callback and the
 * metrics registry.
 */
package com.ixsadex.apollo.pipeline;

import com.codahale.metrics.MetricRegistry;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class AbstractPipelineExchange<T> implements PipelineExchange<T>, Iterator<T>, PipelineCollector<T> {

  /**
   * Both queues are unbounded, so write never blocks or rejects.
   */
  private final Queue<T> inbound  = new LinkedBlockingQueue<T>();
  private final Queue<T> outbound = new LinkedBlockingQueue<T>();

  private final StageCallback<T> callback;
  private final MetricRegistry globalMetricRegistry;

  private StageConfig stageConfig;
  private PipelineContext context = new PipelineContext();

  public AbstractPipelineExchange(StageCallback<T> callback, MetricRegistry globalMetricRegistry) {
    this.callback = callback;
    this.globalMetricRegistry = globalMetricRegistry;
  }

  public AbstractPipelineExchange(StageCallback<T> callback, MetricRegistry globalMetricRegistry, T ... entities) {
    this(callback, globalMetricRegistry);
    for (T entity : entities) {
      inbound.add(entity);
    }
  }

  public StageCallback<T> getCallback() {
    return callback;
  }

  public MetricRegistry getMetrics() {
    return globalMetricRegistry;
  }

  /**
   * Marks the end of iteration for the current stage,
   * moving over all outbound entities to the inbound queue
   */
  public void finish() {
    // Appends after anything not yet consumed: with inbound [x] and outbound [a, b], inbound
    // becomes [x, a, b] and outbound becomes empty.
    inbound.addAll(outbound);
    outbound.clear();
  }

  @Override
  public boolean hasNext() {
    return !inbound.isEmpty();
  }

  @Override
  public T next() {
    // poll returns null on an empty queue instead of throwing.
    return inbound.poll();
  }

  @Override
  public void remove() {
    // This removes the current head of the queue, not the last item returned by next, and it
    // throws NoSuchElementException when the queue is empty.
    inbound.remove();
  }

  public PipelineContext getContext() {
    return context;
  }

  public void setContext(PipelineContext context) {
    this.context = context;
  }

  @Override
  public void write(T message) {
    outbound.add(message);
  }

  public StageConfig getStageConfig() {
    return stageConfig;
  }

  public void setStageConfig(StageConfig stageConfig) {
    this.stageConfig = stageConfig;
  }
}
