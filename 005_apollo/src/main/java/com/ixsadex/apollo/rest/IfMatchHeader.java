package com.ixsadex.apollo.rest;

/**
 * The If-Match header of a request, an entity tag holding the stored version: "3" or W/"3".
 * Built by Jersey from the header text.
 */
public class IfMatchHeader {
  private final String value;

  public IfMatchHeader(String value) {
    this.value = value;
  }

  /**
   * The version in the tag; "*" or no tag means any version (-1).
   */
  public int toInt() {
    long version = toLong();
    if (version != (int) version) {
      throw new IllegalArgumentException("If-Match version out of range: " + value);
    }
    return (int) version;
  }

  /**
   * The version in the tag as a long (Solr document versions); "*" or no tag means any version (-1).
   */
  public long toLong() {
    if (value == null) {
      return -1;
    }
    String v = value.trim();
    if (v.startsWith("W/")) {
      v = v.substring(2);
    }
    if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
      v = v.substring(1, v.length() - 1);
    }
    if (v.isEmpty() || "*".equals(v)) {
      return -1;
    }
    try {
      return Long.parseLong(v);
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("If-Match must hold a version number, got: " + value);
    }
  }

  @Override
  public String toString() {
    return value;
  }
}
