/*
 * One value of a multi-valued document field, with its own metadata map and annotation list.
 * Jackson creates it through the four-argument constructor, which copies incoming metadata and
 * annotations into collections the instance owns; the other constructors delegate there with
 * nulls. On output, empty properties are left out except the value, which is always written
 * through ValueSerializer so Date values become UTC strings.
 */
package com.ixsadex.apollo.common.pipeline;

import com.ixsadex.apollo.common.util.DateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shaded.org.codehaus.jackson.JsonGenerator;
import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.map.JsonSerializer;
import shaded.org.codehaus.jackson.map.SerializerProvider;
import shaded.org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One value of a named field, with its own metadata (e.g. "creator") and annotations.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class PipelineField {

  private String name;
  private Object value;
  /**
   * Not final, unlike annotations: setMetadata swaps in a new copy, so a map obtained earlier from
   * getMetadata no longer reflects this field after that call.
   */
  private Map<String, String> metadata = new HashMap<String, String>();
  private final List<Annotation> annotations = new ArrayList<Annotation>();

  public PipelineField(String name, Object value) {
    this(name, value, null, null);
  }

  public PipelineField(String name, Object value, List<Annotation> annotations) {
    this(name, value, null, annotations);
  }

  @JsonCreator
  public PipelineField(@JsonProperty("name") String name,
                       @JsonProperty("value") Object value,
                       @JsonProperty("metadata") Map<String, String> metadata,
                       @JsonProperty("annotations") List<Annotation> annotations) {
    this.name = name;
    this.value = value;
    if (metadata != null) this.metadata.putAll(metadata);
    if (annotations != null) this.annotations.addAll(annotations);
  }

  /** Copy with its own metadata and annotation lists (the value itself is shared). */
  public PipelineField(PipelineField other) {
    // Passes the other field's own map and list, which the main constructor copies, so the two
    // fields then change metadata and annotations independently.
    this(other.name, other.value, other.metadata, other.annotations);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * ALWAYS overrides the class-level NON_EMPTY rule, so "value" is written even when it is null or
   * empty and the JSON shape stays fixed.
   */
  @JsonSerialize(include = JsonSerialize.Inclusion.ALWAYS, using = ValueSerializer.class)
  public Object getValue() {
    return value;
  }

  public Map<String, String> getMetadata() {
    return metadata;
  }

  public String getMetadata(String key) {
    return metadata.get(key);
  }

  public void setMetadata(Map<String, String> metadata) {
    this.metadata = metadata == null ? new HashMap<String, String>() : new HashMap<String, String>(metadata);
  }

  public void addMetadata(String key, String value) {
    metadata.put(key, value);
  }

  public List<Annotation> getAnnotations() {
    return annotations;
  }

  public void addAnnotation(Annotation annotation) {
    annotations.add(annotation);
  }

  public void addAnnotations(List<Annotation> annotations) {
    if (annotations != null) this.annotations.addAll(annotations);
  }

  @Override
  public String toString() {
    return name + "=" + value;
  }

  /** Date values are written as Solr date strings (UTC ISO-8601), which Solr date fields accept. */
  public static class ValueSerializer extends JsonSerializer<Object> {
    @Override
    public void serialize(Object value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
      // Example: a Date at epoch 0 is written as "1970-01-01T00:00:00.000Z"; every other type,
      // Joda DateTime included, goes to Jackson's default serializer.
      if (value instanceof Date) {
        jgen.writeString(DateUtils.solrFormat((Date) value));
      } else {
        provider.defaultSerializeValue(value, jgen);
      }
    }
  }
}
