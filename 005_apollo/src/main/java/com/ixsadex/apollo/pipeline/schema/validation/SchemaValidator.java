/*
 * Checks a value by first turning it into a Jackson tree with the given mapper, then walking that
 * tree alongside an ObjectType schema and collecting every ValidationError instead of stopping at
 * the first. Because the tree is what gets checked, schema property names and enum values must
 * match the JSON the mapper writes. validateStageConfig and newDefaultStageConfig each build the
 * class's schema afresh through SchemaGenerator.
 */
package com.ixsadex.apollo.pipeline.schema.validation;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.AbstractType;
import com.ixsadex.apollo.pipeline.schema.ArrayType;
import com.ixsadex.apollo.pipeline.schema.BooleanType;
import com.ixsadex.apollo.pipeline.schema.IntegerType;
import com.ixsadex.apollo.pipeline.schema.NumberType;
import com.ixsadex.apollo.pipeline.schema.ObjectType;
import com.ixsadex.apollo.pipeline.schema.SchemaGenerator;
import com.ixsadex.apollo.pipeline.schema.StringType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shaded.org.codehaus.jackson.JsonNode;
import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.codehaus.jackson.node.ObjectNode;

/**
 * Checks objects, in their JSON form, against a schema from {@link SchemaGenerator}: required
 * properties present and not null, JSON types, string lengths and allowed values, array items and
 * nested objects. Properties the schema does not list are allowed.
 */
public class SchemaValidator {

  private final ObjectMapper mapper;

  public SchemaValidator(ObjectMapper mapper) {
    this.mapper = mapper;
  }

  public ValidationResult validate(Object object, ObjectType schema) {
    List<ValidationError> errors = new ArrayList<ValidationError>();
    JsonNode node = mapper.valueToTree(object);
    // The root path is empty, so top-level errors name the bare property, for example "limit", and
    // nested ones a dotted path such as "parser.mode".
    validateValue("", node, schema, errors);
    return new ValidationResult(errors);
  }

  /** Validates a stage config against the schema of its class; refuses it with a 400 if invalid. */
  public void validateStageConfig(StageConfig stageConfig) throws RESTValidationError {
    ValidationResult result = validate(stageConfig, SchemaGenerator.processObject(stageConfig.getClass()));
    // Throws only when at least one error was found, and every error found goes into one answer.
    if (!result.isValid()) {
      throw new RESTValidationError(result.getErrors());
    }
  }

  /** A config of the class built from the schema defaults alone (and a random id). */
  public <T extends StageConfig> T newDefaultStageConfig(Class<T> clazz) throws IOException {
    ObjectType schema = SchemaGenerator.processObject(clazz);
    ObjectNode node = mapper.createObjectNode();
    // Only properties with a non-null default are written, among them a stage config's fixed
    // "type"; any other property is left to how clazz deserializes a missing value.
    for (Map.Entry<String, AbstractType<?, ?>> e : schema.getProperties().entrySet()) {
      Object defaultValue = e.getValue().getDefaultValue();
      if (defaultValue != null) {
        node.put(e.getKey(), mapper.valueToTree(defaultValue));
      }
    }
    return mapper.readValue(node, clazz);
  }

  /**
   * Adds errors for node against type under path; a node of the wrong JSON kind gives one error,
   * and for objects, strings and arrays no further checks run on it.
   */
  private void validateValue(String path, JsonNode node, AbstractType<?, ?> type, List<ValidationError> errors) {
    if (type instanceof ObjectType) {
      if (!node.isObject()) {
        errors.add(new ValidationError(path, node, "must be an object"));
        return;
      }
      ObjectType object = (ObjectType) type;
      for (String name : object.getRequired()) {
        JsonNode value = node.get(name);
        // A missing or JSON-null required property is reported with no value; a null property that
        // is not required passes, since the loop below skips nulls.
        if (value == null || value.isNull()) {
          errors.add(new ValidationError(join(path, name), null, "is required"));
        }
      }
      // Each listed property is checked only when present, and properties the schema does not list
      // are never looked at.
      for (Map.Entry<String, AbstractType<?, ?>> e : object.getProperties().entrySet()) {
        JsonNode value = node.get(e.getKey());
        if (value != null && !value.isNull()) {
          validateValue(join(path, e.getKey()), value, e.getValue(), errors);
        }
      }
    } else if (type instanceof StringType) {
      if (!node.isTextual()) {
        errors.add(new ValidationError(path, node, "must be a string"));
        return;
      }
      StringType string = (StringType) type;
      String text = node.getTextValue();
      // Length is String.length in UTF-16 units; one string can get several errors, for example
      // too short and not allowed.
      if (string.getMinLength() != null && text.length() < string.getMinLength()) {
        errors.add(new ValidationError(path, text, "must have at least " + string.getMinLength() + " characters"));
      }
      if (string.getMaxLength() != null && text.length() > string.getMaxLength()) {
        errors.add(new ValidationError(path, text, "must have at most " + string.getMaxLength() + " characters"));
      }
      if (!string.getAllowedValues().isEmpty() && !string.getAllowedValues().contains(text)) {
        errors.add(new ValidationError(path, text, "must be one of " + string.getAllowedValues()));
      }
    } else if (type instanceof BooleanType) {
      if (!node.isBoolean()) {
        errors.add(new ValidationError(path, node, "must be a boolean"));
      }
    } else if (type instanceof IntegerType) {
      // isIntegralNumber refuses a floating value such as 3.0, while NumberType below also accepts
      // integers.
      if (!node.isIntegralNumber()) {
        errors.add(new ValidationError(path, node, "must be an integer"));
      }
    } else if (type instanceof NumberType) {
      if (!node.isNumber()) {
        errors.add(new ValidationError(path, node, "must be a number"));
      }
    } else if (type instanceof ArrayType) {
      if (!node.isArray()) {
        errors.add(new ValidationError(path, node, "must be an array"));
        return;
      }
      AbstractType<?, ?> items = ((ArrayType) type).getItems();
      for (int i = 0; i < node.size(); i++) {
        // Null elements are skipped, as is every element when items is null; element paths read
        // like "fields[2]".
        if (items != null && !node.get(i).isNull()) {
          validateValue(path + "[" + i + "]", node.get(i), items, errors);
        }
      }
    }
  }

  private static String join(String path, String name) {
    return path.isEmpty() ? name : path + "." + name;
  }
}
