/*
 * Instruction a pipeline document carries to the indexing stage: a name plus a parameter map that
 * Jackson fills through the two-argument constructor; toString gives e.g. "commit" or
 * "delete_query{query=...}".
 */
package com.ixsadex.apollo.common.pipeline;

import java.util.HashMap;
import java.util.Map;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * An instruction carried by a document for the indexing stage, e.g. "add", "delete",
 * "delete_query" (param "query") or "commit".
 */
public class Command {

  public static final String COMMIT = "commit";

  private final String name;
  private final Map<String, Object> params;

  public Command(String name) {
    this(name, null);
  }

  @JsonCreator
  public Command(@JsonProperty("name") String name, @JsonProperty("params") Map<String, Object> params) {
    this.name = name;
    // Always a fresh mutable copy and never null, so callers of getParams may add entries without
    // touching the map that was passed in.
    this.params = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
  }

  public String getName() {
    return name;
  }

  public Map<String, Object> getParams() {
    return params;
  }

  @Override
  public String toString() {
    return name + (params.isEmpty() ? "" : params.toString());
  }
}
