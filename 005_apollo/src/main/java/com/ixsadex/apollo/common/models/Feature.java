package com.ixsadex.apollo.common.models;

import java.util.HashMap;
import java.util.Map;

import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A feature switched on or off for one collection, with its own params (sent to the feature's
 * callback).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Feature {
  public String name;
  public boolean enabled;
  public Map<String, Object> params = new HashMap<>();

  public Feature() {
  }

  public Feature(String name, boolean enabled, Map<String, Object> params) {
    this.name = name;
    this.enabled = enabled;
    if (params != null) {
      this.params.putAll(params);
    }
  }

  @Override
  public String toString() {
    return "Feature{name='" + name + "', enabled=" + enabled + ", params=" + params + '}';
  }
}
