/*
 * Tests the JSON-schema model three ways: SchemaGenerator deriving an ObjectType from the
 * annotations of DateParsingConfig, SchemaValidator filling a default config and refusing values
 * the schema forbids, and the builders of ObjectType, StringType and ArrayType written out as
 * JSON-schema keys by the shared mapper.
 */
package com.ixsadex.apollo.pipeline.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixsadex.apollo.common.jackson.ObjectMapperFactory;
import com.ixsadex.apollo.pipeline.index.config.transform.DateParsingConfig;
import com.ixsadex.apollo.pipeline.schema.validation.RESTValidationError;
import com.ixsadex.apollo.pipeline.schema.validation.SchemaValidator;
import com.ixsadex.apollo.pipeline.schema.validation.ValidationResult;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import shaded.org.codehaus.jackson.map.ObjectMapper;

public class SchemaTest {

  /**
   * One Jackson mapper both feeds the validator and turns schemas and test JSON to and from
   * strings.
   */
  private final ObjectMapper mapper = ObjectMapperFactory.create();

  @Test
  public void stageConfigSchemaFollowsTheAnnotations() {
    ObjectType schema = SchemaGenerator.processObject(DateParsingConfig.class);
    Map<String, AbstractType<?, ?>> props = schema.getProperties();

    assertTrue(schema.getRequired().contains("type"));
    assertEquals("date-parsing", props.get("type").getDefaultValue());
    assertEquals(Boolean.FALSE, props.get("requireTimezone").getDefaultValue());
    // The cast is needed because maxLength is read through StringType; the 255 is the limit the
    // validation test goes past.
    assertEquals(Integer.valueOf(255), ((StringType) props.get("label")).getMaxLength());
    assertTrue(props.get("defaultTimezone") instanceof StringType);
    assertTrue(((ArrayType) props.get("sourceFields")).getItems() instanceof StringType);
    // The condition property carries both hints, as one element of a generated schema.
    assertTrue(props.get("condition").getHints().containsAll(Arrays.asList("code", "javascript")));
  }

  @Test
  public void validatorRefusesWhatTheSchemaForbids() throws Throwable {
    SchemaValidator validator = new SchemaValidator(mapper);
    // The default config comes from the schema defaults, so the time zone is already UTC and the
    // first validation passes.
    DateParsingConfig config = validator.newDefaultStageConfig(DateParsingConfig.class);
    assertEquals("UTC", config.getDefaultTimezone());
    validator.validateStageConfig(config);

    // 300 characters is past the 255 maximum shown in the first test.
    char[] longLabel = new char[300];
    Arrays.fill(longLabel, 'x');
    config.setLabel(new String(longLabel));
    try {
      validator.validateStageConfig(config);
      fail("a label longer than 255 must be refused");
    } catch (RESTValidationError e) {
      // The error carries HTTP status 400 and names label as the first failing field.
      assertEquals(400, e.getHttpStatus());
      assertEquals("label", e.getValidationErrors().get(0).field);
    }

    // withRequired is called twice; the builder test shows such calls add names rather than
    // replace them.
    ObjectType schema = ObjectType.create()
        .withProperty("n", IntegerType.create())
        .withProperty("mode", StringType.create().withAllowedValues(new String[]{"a", "b"}))
        .withRequired(new String[]{"n"}).withRequired(new String[]{"mode"});
    // Both required names are present, but 1.5 is no integer and c is not in {a, b}, which makes
    // two errors.
    ValidationResult result = validator.validate(mapper.readValue("{\"n\":1.5,\"mode\":\"c\"}", Map.class), schema);
    assertFalse(result.isValid());
    assertEquals(2, result.getErrors().size());
  }

  @Test
  public void buildersAddHintsAndRequiredNamesAndWriteJsonSchemaKeys() throws Exception {
    // The two withHints calls add up, giving ["code", "javascript"] in the written schema.
    StringType script = StringType.create().withTitle("Script").withDefaultValue("x")
        .withHints(new String[]{"code"}).withHints(new String[]{"javascript"});
    ObjectType schema = ObjectType.create().withProperty("s", script)
        .withProperty("list", ArrayType.createStringArray(StringType.create()).withDefaultValue(Arrays.asList("a")))
        .withRequired(new String[]{"s"}).withRequired(new String[]{"list"})
        .withPropertyGroup("Basics", new String[]{"s"});

    // Writing the schema and reading it back as a plain Map checks the JSON keys the schema
    // writes, such as default for the default value.
    Map<?, ?> json = mapper.readValue(mapper.writeValueAsString(schema), Map.class);
    Map<?, ?> s = (Map<?, ?>) ((Map<?, ?>) json.get("properties")).get("s");
    assertEquals(Arrays.asList("code", "javascript"), s.get("hints"));
    assertEquals("x", s.get("default"));
    assertEquals(Arrays.asList("s", "list"), json.get("required"));
    assertEquals("object", json.get("type"));
  }
}
