/*
 * Base of the schema builders, each holding a JSON type name fixed at construction plus title,
 * description, default and hints, which Jackson writes out as schema JSON. Each subclass passes
 * itself as S, so the shared with* setters chain without casts and still return the subclass. Null
 * values and empty ones, such as an empty hint list, are left out of the JSON.
 */
package com.ixsadex.apollo.pipeline.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonPropertyOrder;
import shaded.org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Base of the JSON-schema builders: a JSON type with title, description, default value and UI
 * hints (e.g. "advanced", "hidden", "secret", "code"). The with* methods return the builder.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
@JsonPropertyOrder({"type", "title", "description", "default", "hints"})
public abstract class AbstractType<S extends AbstractType<S, V>, V> {

  private final String type;
  private String title;
  private String description;
  private V defaultValue;
  private final List<String> hints = new ArrayList<String>();

  protected AbstractType(String type) {
    this.type = type;
  }

  // The unchecked cast holds only while every subclass names itself as S, as each shown subclass
  // does.
  @SuppressWarnings("unchecked")
  protected S self() {
    return (S) this;
  }

  public S withTitle(String title) {
    this.title = title;
    return self();
  }

  public S withDescription(String description) {
    this.description = description;
    return self();
  }

  public S withDefaultValue(V defaultValue) {
    this.defaultValue = defaultValue;
    return self();
  }

  /** Adds hints to those already set. */
  public S withHints(String[] newHints) {
    // Null adds nothing, and a hint already present is skipped, so first-seen order is kept; for
    // example {"hidden","hidden"} adds one entry.
    if (newHints != null) {
      for (String hint : Arrays.asList(newHints)) {
        if (!hints.contains(hint)) hints.add(hint);
      }
    }
    return self();
  }

  @JsonProperty("type")
  public String getType() {
    return type;
  }

  @JsonProperty("title")
  public String getTitle() {
    return title;
  }

  @JsonProperty("description")
  public String getDescription() {
    return description;
  }

  @JsonProperty("default")
  public V getDefaultValue() {
    return defaultValue;
  }

  @JsonProperty("hints")
  public List<String> getHints() {
    return hints;
  }
}
