package com.ixsadex.apollo.pipeline;

import com.codahale.metrics.MetricRegistry;
import com.google.common.eventbus.EventBus;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Per-run state shared by all stages of one pipeline call: named properties (request parameters
 * such as "collection", "simulate", "async", plus whatever stages put there), metrics of the run,
 * and the handlers of events raised during the run (e.g. DocumentsEvent).
 */
public class PipelineContext {

  private final Map<String, Object> properties = Collections.synchronizedMap(new LinkedHashMap<String, Object>());

  private final MetricRegistry metrics = new MetricRegistry();

  private final EventBus eventBus = new EventBus();

  public PipelineContext() {
  }

  public Map<String, Object> getProperties() {
    return properties;
  }

  /** Adds all given properties, replacing those with the same names; null adds nothing. */
  public void setProperties(Map<String, Object> newProperties) {
    if (newProperties != null) {
      properties.putAll(newProperties);
    }
  }

  public boolean hasProperty(String key) {
    return properties.containsKey(key);
  }

  public Object getProperty(String key) {
    return properties.get(key);
  }

  /** The property cast to the given type, null when absent. */
  public <T> T getProperty(String key, Class<T> type) {
    return type.cast(properties.get(key));
  }

  /** The property cast to the given type, or the default when absent or null. */
  public <T> T getProperty(String key, T defaultValue, Class<T> type) {
    Object value = properties.get(key);
    return value == null ? defaultValue : type.cast(value);
  }

  public void setProperty(String key, Object value) {
    properties.put(key, value);
  }

  public Object removeProperty(String key) {
    return properties.remove(key);
  }

  public MetricRegistry getMetrics() {
    return metrics;
  }

  /** The handler's @Subscribe methods receive the events raised on this context. */
  public void registerEventHandler(Object handler) {
    eventBus.register(handler);
  }

  /** Raises an event (e.g. a DocumentsEvent) to the registered handlers, before returning. */
  public void raiseEvent(Object event) {
    eventBus.post(event);
  }

  @Override
  public String toString() {
    return "PipelineContext" + properties;
  }
}
