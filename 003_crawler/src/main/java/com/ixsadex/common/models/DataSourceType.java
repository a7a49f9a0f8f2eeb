package com.ixsadex.common.models;

import com.ixsadex.apollo.pipeline.index.config.transform.FieldMappingConfig;
import com.ixsadex.apollo.pipeline.schema.ObjectType;
import com.ixsadex.apollo.pipeline.schema.validation.SchemaValidator;
import com.ixsadex.apollo.pipeline.schema.validation.ValidationError;

import java.util.ArrayList;
import java.util.List;

import shaded.org.codehaus.jackson.map.ObjectMapper;

/**
 * A kind of {@link DataSource}: its category (the data sources' "type"), a description, the schema of the data
 * sources' properties, and the field mapping its documents need on their way into the index.
 */
public abstract class DataSourceType {

  /** The text of a crawled document, as sent to the index pipeline. */
  public static final String BODY_FIELD = "body";

  private static final SchemaValidator VALIDATOR = new SchemaValidator(new ObjectMapper());

  private final String category;
  private final String description;

  /** The properties' schema; a type adds its own part in {@link #addConnectorSpecificSchema()}. */
  protected final ObjectType schema;

  private boolean schemaComplete;

  protected DataSourceType(String category, String description) {
    this.category = category;
    this.description = description;
    this.schema = ObjectType.create().withTitle(category).withDescription(description);
  }

  public String getCategory() {
    return category;
  }

  public String getDescription() {
    return description;
  }

  /** The schema of the data sources' properties, completed by the type on first use. */
  public synchronized ObjectType getSchema() {
    if (!schemaComplete) {
      schemaComplete = true;
      addConnectorSpecificSchema();
    }
    return schema;
  }

  /** Adds the type's own properties to {@link #schema}; called once, by {@link #getSchema()}. */
  protected void addConnectorSpecificSchema() {
  }

  /**
   * The body becomes a text field; every field no rule names is kept as a multi-valued text "attr_" field.
   */
  public FieldMappingConfig getInitialFieldMapping() {
    List<FieldMappingConfig.FieldMappingRule> rules = new ArrayList<FieldMappingConfig.FieldMappingRule>();
    rules.add(new FieldMappingConfig.FieldMappingRule(BODY_FIELD, BODY_FIELD + "_t", FieldMappingConfig.Operation.MOVE));
    return new FieldMappingConfig(null, rules,
        new FieldMappingConfig.FieldMappingRule("/(.*)/", "attr_$1", FieldMappingConfig.Operation.MOVE));
  }

  /**
   * Checks the data source's id, type and collection, and its properties against the schema.
   *
   * @return the errors found (a list the caller may add to); empty if the data source is valid
   */
  public List<ValidationError> validate(DataSource ds) {
    List<ValidationError> errors = new ArrayList<ValidationError>();
    if (ds.getId() == null || ds.getId().trim().isEmpty()) {
      errors.add(new ValidationError("id", ds.getId(), "is required"));
    }
    if (!category.equals(ds.getType())) {
      errors.add(new ValidationError("type", ds.getType(), "must be '" + category + "'"));
    }
    if (ds.getCollection() == null || ds.getCollection().trim().isEmpty()) {
      errors.add(new ValidationError("collection", ds.getCollection(), "is required"));
    }
    errors.addAll(VALIDATOR.validate(ds.getProperties(), getSchema()).getErrors());
    return errors;
  }
}
