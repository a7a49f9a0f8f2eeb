/*
 * Carries one refusal; field, value and message are serialized by Jackson, while cause is marked
 * ignored and so stays out of the JSON.
 */
package com.ixsadex.apollo.pipeline.schema.validation;

import shaded.org.codehaus.jackson.annotate.JsonIgnore;
import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * One reason a value was refused: the property (path), the value seen and a message.
 */
public class ValidationError {

  @JsonProperty
  public final String field;
  @JsonProperty
  public final Object value;
  @JsonProperty
  public final String message;
  @JsonIgnore
  public final Throwable cause;

  /**
   * Builds an error without a cause, which stays null.
   */
  public ValidationError(String field, Object value, String message) {
    this(field, value, message, null);
  }

  public ValidationError(String field, Object value, String message, Throwable cause) {
    this.field = field;
    this.value = value;
    this.message = message;
    this.cause = cause;
  }

  @Override
  public String toString() {
    // Prints as field, message and value, e.g. "name: is required (value: null)".
    return field + ": " + message + " (value: " + value + ")";
  }
}
