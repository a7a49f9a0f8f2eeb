package com.ixsadex.common.models;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * A configured source of documents: its id, its type (a {@link DataSourceType}'s category), the index pipeline and
 * collection its documents go to, and the properties its type defines. JSON:
 * {"id": .., "type": .., "pipeline": .., "collection": .., "properties": {..}}; the pipeline defaults to the id.
 */
public class DataSource {

  private final String id;
  private final String type;
  private final String pipeline;
  private final String collection;
  private final Map<String, Object> properties;

  @JsonCreator
  public DataSource(@JsonProperty("id") String id, @JsonProperty("type") String type,
                    @JsonProperty("pipeline") String pipeline, @JsonProperty("collection") String collection,
                    @JsonProperty("properties") Map<String, Object> properties) {
    this.id = id;
    this.type = type;
    this.pipeline = pipeline;
    this.collection = collection;
    this.properties = properties == null ? new LinkedHashMap<String, Object>()
        : new LinkedHashMap<String, Object>(properties);
  }

  @JsonProperty("id")
  public String getId() {
    return id;
  }

  @JsonProperty("type")
  public String getType() {
    return type;
  }

  @JsonProperty("pipeline")
  public String getPipeline() {
    return pipeline == null ? id : pipeline;
  }

  @JsonProperty("collection")
  public String getCollection() {
    return collection;
  }

  @JsonProperty("properties")
  public Map<String, Object> getProperties() {
    return Collections.unmodifiableMap(properties);
  }

  public Object getProperty(String name) {
    return properties.get(name);
  }
}
