/*
 * Holds the errors of one validation in a copy of the given list; the result is valid exactly when
 * that copy is empty, and toString then prints "valid".
 */
package com.ixsadex.apollo.pipeline.schema.validation;

import java.util.ArrayList;
import java.util.List;

public class ValidationResult {

  private final List<ValidationError> errors;

  public ValidationResult(List<ValidationError> errors) {
    this.errors = new ArrayList<ValidationError>(errors);
  }

  public boolean isValid() {
    return errors.isEmpty();
  }

  public List<ValidationError> getErrors() {
    return errors;
  }

  @Override
  public String toString() {
    return isValid() ? "valid" : errors.toString();
  }
}
