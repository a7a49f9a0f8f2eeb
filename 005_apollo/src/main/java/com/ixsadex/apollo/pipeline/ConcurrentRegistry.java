/*
 * Answers Camel's bean lookups from the map's own entries: by name, by name checked against a
 * type, and by type, with the older lookup methods delegating to these. Beans are added through
 * the map's put methods.
 */
package com.ixsadex.apollo.pipeline;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.camel.NoSuchBeanException;
import org.apache.camel.spi.Registry;

/**
 * A Camel bean registry backed by a ConcurrentHashMap, safe for routes added at run time from
 * several threads.
 */
public class ConcurrentRegistry extends ConcurrentHashMap<String, Object> implements Registry {

  @Override
  public Object lookupByName(String name) {
    // ConcurrentHashMap throws on a null key, so a null name is answered with null here instead.
    return name == null ? null : get(name);
  }

  @Override
  public <T> T lookupByNameAndType(String name, Class<T> type) {
    Object answer = lookupByName(name);
    if (answer == null) {
      return null;
    }
    // A bean found under the name but of another type is an error, not a miss: it becomes a
    // NoSuchBeanException that gives the actual and expected types.
    try {
      return type.cast(answer);
    } catch (ClassCastException e) {
      throw new NoSuchBeanException(name, "Found bean: " + name + " in ConcurrentRegistry: " + this
          + " of type: " + answer.getClass().getName() + " expected type was: " + type, e);
    }
  }

  @Override
  public <T> Map<String, T> findByTypeWithName(Class<T> type) {
    Map<String, T> result = new HashMap<String, T>();
    // Matching uses isInstance, so subclasses and implementations match too; the result is a new
    // HashMap built from what the weakly consistent iteration sees.
    for (Map.Entry<String, Object> entry : entrySet()) {
      if (type.isInstance(entry.getValue())) {
        result.put(entry.getKey(), type.cast(entry.getValue()));
      }
    }
    return result;
  }

  @Override
  public <T> Set<T> findByType(Class<T> type) {
    // A bean registered under several names appears once, since the set drops duplicates by
    // equals.
    return new HashSet<T>(findByTypeWithName(type).values());
  }

  @Override
  public Object lookup(String name) {
    return lookupByName(name);
  }

  @Override
  public <T> T lookup(String name, Class<T> type) {
    return lookupByNameAndType(name, type);
  }

  @Override
  public <T> Map<String, T> lookupByType(Class<T> type) {
    return findByTypeWithName(type);
  }
}
