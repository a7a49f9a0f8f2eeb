package com.ixsadex.apollo.common.models;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * One usage metric. A GAUGE value is reported as it is; a RATE value is a running total that
 * a reporter turns into a rate.
 */
public class MetricValue {

  public enum Type {
    GAUGE, RATE
  }

  private final String name;
  private final Type type;
  private Object value;

  @JsonCreator
  public MetricValue(@JsonProperty("name") String name,
                     @JsonProperty("type") Type type,
                     @JsonProperty("value") Object value) {
    this.name = name;
    this.type = type == null ? Type.GAUGE : type;
    this.value = value;
  }

  public static MetricValue gauge(String name, Object value) {
    return new MetricValue(name, Type.GAUGE, value);
  }

  public static MetricValue rate(String name, long total) {
    return new MetricValue(name, Type.RATE, total);
  }

  @JsonProperty("name")
  public String getName() {
    return name;
  }

  @JsonProperty("type")
  public Type getType() {
    return type;
  }

  @JsonProperty("value")
  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return name + "=" + value + (type == Type.RATE ? " (rate)" : "");
  }
}
