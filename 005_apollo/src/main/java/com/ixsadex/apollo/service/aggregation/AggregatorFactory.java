/*
 * Collects every injected AggregatorBuilder into a name-keyed registry and creates aggregators by
 * name. The constructor fills two maps with the same keys: the builder for each name and the class
 * its newInstance produces. create resolves a name through getRegisteredName, which accepts either
 * a registered name or a fully qualified class name, then hands the context to that builder's
 * build. Both maps are exposed only as unmodifiable views.
 */
package com.ixsadex.apollo.service.aggregation;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.aggregation.AggregationContext;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@AutoBindSingleton
@Singleton
public class AggregatorFactory {
  private static final Logger LOG = LoggerFactory.getLogger(AggregatorFactory.class);
  private Map<String, AggregatorBuilder> buildersMap = new HashMap<>();
  private Map<String, Class<?>> classMap = new HashMap<>();

  @Inject
  public AggregatorFactory(Set<AggregatorBuilder> builders) {
    for (AggregatorBuilder b : builders) {
      // When two builders share a name, the one met first in the injected set's iteration order is
      // kept.
      if (buildersMap.containsKey(b.getName())) {
        LOG.warn("Duplicate aggregator name '" + b.getName() + "', keeping " + buildersMap.get(b.getName()) + ", discarding " + b);
      } else {
        LOG.info("Registering " + b.toString());
        buildersMap.put(b.getName(), b);
        // Creates one instance per builder at startup only to record its class.
        classMap.put(b.getName(), b.newInstance().getClass());
      }
    }
  }

  public Map<String, Class<?>> getClassMap() {
    return Collections.unmodifiableMap(classMap);
  }

  public Map<String, AggregatorBuilder> getBuildersMap() {
    return Collections.unmodifiableMap(buildersMap);
  }

  /**
   * Example: for a builder named "X" whose instances are of class a.b.C, both "X" and "a.b.C"
   * return "X", and any other string returns null. If two names share a class, the first in map
   * iteration order is returned.
   */
  public String getRegisteredName(String name) {
    if (buildersMap.containsKey(name)) {
      return name;
    }
    for (Map.Entry<String, Class<?> > e : classMap.entrySet()) {
      if (e.getValue().getName().equals(name)) {
        return e.getKey();
      } 
    }
    return null;
  }

  /**
   * Null means either an unknown name or a failed build, because build itself also returns null on
   * error.
   */
  public EventAggregator create(String name, AggregationContext context) {
    String registeredName = getRegisteredName(name);
    if (registeredName == null) {
      LOG.warn("Unknown aggregator '" + name + "'. We know about " + buildersMap.keySet());
      return null;
    }
    try {
      return buildersMap.get(registeredName).build(context);
    } catch (Exception | Error e) {
      LOG.warn("Error creating aggregator '" + registeredName + "'", e);
      return null;
    }
  }  
}
