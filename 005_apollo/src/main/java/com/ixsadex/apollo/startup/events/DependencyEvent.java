package com.ixsadex.apollo.startup.events;

import com.ixsadex.apollo.startup.DependencyManager;

import java.util.Collection;

/**
 * Posted when an object announces the callbacks it wants run once their dependencies are ready.
 */
public class DependencyEvent {
  private final Object dependentObject;
  private final Collection<DependencyManager.DependencyCallback> dependencies;

  public DependencyEvent(Object dependentObject, Collection<DependencyManager.DependencyCallback> dependencies) {
    this.dependentObject = dependentObject;
    this.dependencies = dependencies;
  }

  public Object getDependentObject() {
    return dependentObject;
  }

  public Collection<DependencyManager.DependencyCallback> getDependencies() {
    return dependencies;
  }
}
