package com.ixsadex.apollo.common.models;

/**
 * A configuration value together with the name of the configuration layer that holds it.
 */
public class PropertyLocation {
  private final Object value;
  private final String location;

  public PropertyLocation(Object value, String location) {
    this.value = value;
    this.location = location;
  }

  public Object getValue() {
    return value;
  }

  public String getLocation() {
    return location;
  }

  @Override
  public String toString() {
    return location + "=" + value;
  }
}
