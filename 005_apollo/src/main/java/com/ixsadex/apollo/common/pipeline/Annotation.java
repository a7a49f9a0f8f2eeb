/*
 * Immutable-by-reference value for a labelled character span, built by Jackson through the
 * @JsonCreator constructor; toString renders it like "sentence[0,12)" followed by any attributes.
 */
package com.ixsadex.apollo.common.pipeline;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * A typed span [start, end) over the text value of a field, e.g. a sentence or an entity, with
 * optional attributes.
 */
public class Annotation {

  private final String type;
  private final int start;
  private final int end;
  private final Map<String, Object> attributes;

  @JsonCreator
  public Annotation(@JsonProperty("type") String type,
                    @JsonProperty("start") int start,
                    @JsonProperty("end") int end,
                    @JsonProperty("attributes") Map<String, ?> attributes) {
    this.type = type;
    this.start = start;
    this.end = end;
    // Copies the caller's map so later changes there don't leak in; null becomes the shared empty
    // map, which is unmodifiable, so getAttributes can't be added to in that case.
    this.attributes = attributes == null ? Collections.<String, Object>emptyMap() : new HashMap<String, Object>(attributes);
  }

  public String getType() {
    return type;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }

  public Map<String, Object> getAttributes() {
    return attributes;
  }

  @Override
  public String toString() {
    return type + "[" + start + "," + end + ")" + (attributes.isEmpty() ? "" : attributes.toString());
  }
}
