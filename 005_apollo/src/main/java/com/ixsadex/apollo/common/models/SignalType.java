package com.ixsadex.apollo.common.models;

import java.util.HashMap;
import java.util.Map;

import shaded.org.codehaus.jackson.annotate.JsonAnyGetter;
import shaded.org.codehaus.jackson.annotate.JsonAnySetter;

/**
 * A kind of signal (e.g. click), stored by its id; its other settings are kept as they were
 * given.
 */
public class SignalType {
  public String id;

  private final Map<String, Object> properties = new HashMap<>();

  @JsonAnySetter
  public void setProperty(String key, Object value) {
    properties.put(key, value);
  }

  @JsonAnyGetter
  public Map<String, Object> getProperties() {
    return properties;
  }
}
