/*
 * String schema with optional length limits and a list of allowed values, written as JSON "enum";
 * an unset limit stays null and an empty allowed list is left out of the JSON.
 */
package com.ixsadex.apollo.pipeline.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shaded.org.codehaus.jackson.annotate.JsonProperty;

public class StringType extends AbstractType<StringType, String> {

  private final List<String> allowedValues = new ArrayList<String>();
  private Integer minLength;
  private Integer maxLength;

  protected StringType() {
    super("string");
  }

  public static StringType create() {
    return new StringType();
  }

  /** Replaces the allowed values (JSON "enum"); null or empty allows any value. */
  public StringType withAllowedValues(String[] values) {
    allowedValues.clear();
    if (values != null) allowedValues.addAll(Arrays.asList(values));
    return this;
  }

  /**
   * Null clears the limit; the validator compares against String.length, so for example minLength
   * 3 refuses "ab".
   */
  public StringType withMinLength(Integer minLength) {
    this.minLength = minLength;
    return this;
  }

  public StringType withMaxLength(Integer maxLength) {
    this.maxLength = maxLength;
    return this;
  }

  @JsonProperty("enum")
  public List<String> getAllowedValues() {
    return allowedValues;
  }

  @JsonProperty("minLength")
  public Integer getMinLength() {
    return minLength;
  }

  @JsonProperty("maxLength")
  public Integer getMaxLength() {
    return maxLength;
  }
}
