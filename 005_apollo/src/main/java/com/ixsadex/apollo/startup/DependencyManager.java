package com.ixsadex.apollo.startup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Tracks which objects are ready and runs the callbacks of objects waiting for them.
 */
public interface DependencyManager {

  void registerDependencies(Object dependentObject, Collection<DependencyCallback> callbacks);

  void isReady(Object readyObject);

  boolean dependenciesSatisfied();

  Map<Class<?>, Collection<Class<?>>> getDependencyMap();

  /**
   * One callback together with the types it waits for.
   */
  class DependencyCallback {
    public final List<Class<?>> dependencies;
    public final ReadyCallback callback;

    public DependencyCallback(List<Class<?>> dependencies, ReadyCallback callback) {
      this.dependencies = new ArrayList<Class<?>>(dependencies);
      this.callback = callback;
    }

    public List<Class<?>> getDependencies() {
      return dependencies;
    }

    @Override
    public String toString() {
      return "DependencyCallback{" + callback + " waits for " + dependencies + '}';
    }
  }
}
