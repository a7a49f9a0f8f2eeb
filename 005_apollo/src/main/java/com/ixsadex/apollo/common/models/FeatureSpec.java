package com.ixsadex.apollo.common.models;

import java.util.HashMap;
import java.util.Map;

import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Definition of a collection feature: its name, the default params of a new {@link Feature} and
 * the call made when the feature of a collection changes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeatureSpec {
  public String name;
  public Map<String, Object> defaults = new HashMap<>();
  public CallParams callback;

  public FeatureSpec() {
  }

  public FeatureSpec(String name, Map<String, Object> defaults, CallParams callback) {
    this.name = name;
    if (defaults != null) {
      this.defaults.putAll(defaults);
    }
    this.callback = callback;
  }
}
