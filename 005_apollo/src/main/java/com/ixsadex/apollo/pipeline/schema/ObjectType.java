/*
 * Schema of a JSON object: properties keep insertion order, and the required list holds each name
 * once. Property groups only label names for forms; nothing here checks that a group names real
 * properties.
 */
package com.ixsadex.apollo.pipeline.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * An object with named, typed properties, the names that must be present, and optional named
 * groups of properties (for forms). Properties not listed are allowed.
 */
public class ObjectType extends AbstractType<ObjectType, Map<String, Object>> {

  /**
   * A second withProperty with the same name replaces the type but keeps the name at its first
   * position.
   */
  private final Map<String, AbstractType<?, ?>> properties = new LinkedHashMap<String, AbstractType<?, ?>>();
  private final List<String> required = new ArrayList<String>();
  private final List<PropertyGroup> propertyGroups = new ArrayList<PropertyGroup>();

  protected ObjectType() {
    super("object");
  }

  public static ObjectType create() {
    return new ObjectType();
  }

  public ObjectType withProperty(String name, AbstractType<?, ?> type) {
    properties.put(name, type);
    return this;
  }

  /** Adds names to those already required. */
  public ObjectType withRequired(String[] names) {
    // names must not be null, since Arrays.asList would throw; for example ["a","a"] adds "a"
    // once.
    for (String name : Arrays.asList(names)) {
      if (!required.contains(name)) required.add(name);
    }
    return this;
  }

  public ObjectType withPropertyGroup(String label, String[] names) {
    // Groups are appended as given, so the same label or name may appear in several groups; names
    // must not be null.
    propertyGroups.add(new PropertyGroup(label, Arrays.asList(names)));
    return this;
  }

  @JsonProperty("properties")
  public Map<String, AbstractType<?, ?>> getProperties() {
    return properties;
  }

  @JsonProperty("required")
  public List<String> getRequired() {
    return required;
  }

  @JsonProperty("propertyGroups")
  public List<PropertyGroup> getPropertyGroups() {
    return propertyGroups;
  }

  public static class PropertyGroup {
    @JsonProperty
    public final String label;
    @JsonProperty
    public final List<String> properties;

    public PropertyGroup(String label, List<String> properties) {
      this.label = label;
      this.properties = properties;
    }
  }
}
