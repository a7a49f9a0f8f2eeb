package com.ixsadex.apollo.common.pipeline;

import com.google.common.collect.ImmutableSet;
import com.ixsadex.apollo.aggregation.Aggregatable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import shaded.org.codehaus.jackson.annotate.JsonIgnore;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The unit that flows through an index pipeline: an id, named multi-valued fields (kept in the
 * order their names first appeared), document metadata and commands for the indexing stage.
 * JSON form: {"id":..,"fields":[{"name":..,"value":..,"metadata":{..},"annotations":[..]}],
 * "metadata":{..},"commands":[{"name":..,"params":{..}}]}.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class PipelineDocument implements Aggregatable {

  /** The keys of the JSON form; an object with only these keys is read as a PipelineDocument. */
  public static final Set<String> JSON_FIELD_SET = ImmutableSet.of("id", "fields", "metadata", "commands");

  /** The field that names the document when it was given no id. */
  public static final String ID_FIELD = "id";

  /** Field holding raw bytes to be parsed, e.g. by the Tika parsing stage. */
  public static final String RAW_CONTENT_FIELD = "_raw_content_";

  private String id;
  private final Map<String, List<PipelineField>> fields = new LinkedHashMap<String, List<PipelineField>>();
  private final Map<String, String> metadata = new LinkedHashMap<String, String>();
  private final List<Command> commands = new ArrayList<Command>();

  public PipelineDocument() {
  }

  public PipelineDocument(String id) {
    this.id = id;
  }

  /** Deep copy: fields, metadata and commands are copied, field values are shared. */
  public PipelineDocument(PipelineDocument other) {
    this.id = other.id;
    for (PipelineField f : other.getFlattenedFields()) {
      addField(new PipelineField(f));
    }
    metadata.putAll(other.metadata);
    commands.addAll(other.commands);
  }

  /** A new empty document with a random id. */
  public static PipelineDocument newDocument() {
    return new PipelineDocument(UUID.randomUUID().toString());
  }

  /** A document without id or fields that only asks the indexing stage to commit. */
  public static PipelineDocument newCommit() {
    PipelineDocument doc = new PipelineDocument();
    doc.addCommand(new Command(Command.COMMIT));
    return doc;
  }

  /** The id given to the document, else the value of its "id" field (e.g. from parsed JSON), else null. */
  public String getId() {
    if (id != null) return id;
    Object idField = getFirstFieldValue(ID_FIELD);
    return idField == null ? null : idField.toString();
  }

  public void setId(String id) {
    this.id = id;
  }

  // ---- fields

  /** All field values in order, grouped by name. */
  @JsonProperty("fields")
  public List<PipelineField> getFields() {
    return getFlattenedFields();
  }

  @JsonProperty("fields")
  public void setFields(List<PipelineField> newFields) {
    fields.clear();
    if (newFields != null) {
      for (PipelineField f : newFields) addField(f);
    }
  }

  @JsonIgnore
  public List<PipelineField> getFlattenedFields() {
    List<PipelineField> all = new ArrayList<PipelineField>();
    for (List<PipelineField> values : fields.values()) all.addAll(values);
    return all;
  }

  /** The values of one field (a copy of the list; empty when the field is absent). */
  public List<PipelineField> getFields(String name) {
    List<PipelineField> values = fields.get(name);
    return values == null ? new ArrayList<PipelineField>() : new ArrayList<PipelineField>(values);
  }

  public List<Object> getFieldValues(String name) {
    List<Object> values = new ArrayList<Object>();
    for (PipelineField f : getFields(name)) values.add(f.getValue());
    return values;
  }

  public PipelineField getFirstField(String name) {
    List<PipelineField> values = fields.get(name);
    return values == null || values.isEmpty() ? null : values.get(0);
  }

  public Object getFirstFieldValue(String name) {
    PipelineField f = getFirstField(name);
    return f == null ? null : f.getValue();
  }

  public boolean hasField(String name) {
    return fields.containsKey(name);
  }

  /** Names of the fields, in order (unmodifiable view). */
  @JsonIgnore
  public Set<String> getFieldNames() {
    return Collections.unmodifiableSet(fields.keySet());
  }

  /** Names of the fields, in order (a copy that stays stable while the document changes). */
  @JsonIgnore
  public Set<String> getAllFieldNames() {
    return new LinkedHashSet<String>(fields.keySet());
  }

  public void addField(PipelineField field) {
    List<PipelineField> values = fields.get(field.getName());
    if (values == null) {
      values = new ArrayList<PipelineField>();
      fields.put(field.getName(), values);
    }
    values.add(field);
  }

  public PipelineField addField(String name, Object value) {
    PipelineField f = new PipelineField(name, value);
    addField(f);
    return f;
  }

  public PipelineField addField(String name, Object value, List<Annotation> annotations) {
    PipelineField f = new PipelineField(name, value, annotations);
    addField(f);
    return f;
  }

  /** Adds a value with one metadata entry, e.g. ("creator", "field-mapping"). */
  public PipelineField addField(String name, Object value, String metadataKey, String metadataValue) {
    PipelineField f = addField(name, value);
    f.addMetadata(metadataKey, metadataValue);
    return f;
  }

  /**
   * Replaces every value of the field with this one. An existing field keeps its place, so the
   * set of names does not change while a caller iterates over it.
   */
  public PipelineField setField(String name, Object value) {
    clearValues(name);
    return addField(name, value);
  }

  public PipelineField setField(String name, Object value, String metadataKey, String metadataValue) {
    clearValues(name);
    return addField(name, value, metadataKey, metadataValue);
  }

  private void clearValues(String name) {
    List<PipelineField> values = fields.get(name);
    if (values != null) values.clear();
  }

  public List<PipelineField> removeFields(String name) {
    List<PipelineField> removed = fields.remove(name);
    return removed == null ? new ArrayList<PipelineField>() : removed;
  }

  /** Sets the raw bytes to be parsed by a later stage. */
  public void setContent(byte[] content) {
    setField(RAW_CONTENT_FIELD, content);
  }

  // ---- metadata

  public Map<String, String> getMetadata() {
    return metadata;
  }

  public void setMetadata(Map<String, String> newMetadata) {
    if (newMetadata == metadata) return;
    metadata.clear();
    if (newMetadata != null) metadata.putAll(newMetadata);
  }

  // ---- commands

  public List<Command> getCommands() {
    return commands;
  }

  @JsonProperty("commands")
  public void setCommands(List<Command> newCommands) {
    commands.clear();
    if (newCommands != null) commands.addAll(newCommands);
  }

  public void addCommand(Command command) {
    commands.add(command);
  }

  public void addCommands(List<Command> newCommands) {
    if (newCommands != null && newCommands != commands) commands.addAll(newCommands);
  }

  @Override
  public String toString() {
    return "PipelineDocument{id=" + id + ", fields=" + getFlattenedFields() + ", metadata=" + metadata
        + ", commands=" + commands + "}";
  }
}
