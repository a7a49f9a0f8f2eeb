/*
 * Holds what is known when an object's ready callback throws: the object, the dependency types
 * that callback waited for, and the callback itself. The fields are set once and returned
 * unchanged by the getters.
 */
package com.ixsadex.apollo.startup.events;

import com.ixsadex.apollo.startup.ReadyCallback;

import java.util.List;

/**
 * Posted when a ready callback of an object threw.
 */
public class InitializationFailedEvent {
  private final Object object;
  private final List<Class<?>> dependencies;
  private final ReadyCallback callback;

  public InitializationFailedEvent(Object object, List<Class<?>> dependencies, ReadyCallback callback) {
    this.object = object;
    this.dependencies = dependencies;
    this.callback = callback;
  }

  public Object getObject() {
    return object;
  }

  public List<Class<?>> getDependencies() {
    return dependencies;
  }

  public ReadyCallback getCallback() {
    return callback;
  }
}
