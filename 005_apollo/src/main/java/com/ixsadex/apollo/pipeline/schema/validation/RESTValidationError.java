/*
 * Error answer with status 400 that carries the validation errors as a JSON "validationErrors"
 * list; the message also embeds the list's text.
 */
package com.ixsadex.apollo.pipeline.schema.validation;

import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.Response;

import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * A 400 answer listing why a value did not pass its schema.
 */
public class RESTValidationError extends RESTError {

  private final List<ValidationError> validationErrors;

  public RESTValidationError(List<ValidationError> validationErrors) {
    super(Response.Status.BAD_REQUEST, Errors.General, "Validation failed: " + validationErrors);
    // Copied, so later changes to the caller's list do not alter the answer.
    this.validationErrors = new ArrayList<ValidationError>(validationErrors);
  }

  @JsonProperty("validationErrors")
  public List<ValidationError> getValidationErrors() {
    return validationErrors;
  }
}
