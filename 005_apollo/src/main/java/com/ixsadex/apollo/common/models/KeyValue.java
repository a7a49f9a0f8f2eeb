package com.ixsadex.apollo.common.models;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * A key with its value, e.g. a text to find and its replacement.
 */
public class KeyValue {
  private final String key;
  private final String value;

  @JsonCreator
  public KeyValue(@JsonProperty("key") String key, @JsonProperty("value") String value) {
    this.key = key;
    this.value = value;
  }

  @JsonProperty("key")
  public String getKey() {
    return key;
  }

  @JsonProperty("value")
  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return key + "=" + value;
  }
}
