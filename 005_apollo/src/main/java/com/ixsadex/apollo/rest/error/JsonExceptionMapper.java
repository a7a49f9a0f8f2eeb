/*
 * Turns Jackson processing failures raised while serving REST calls into error responses, logging
 * each one first. Parse and mapping failures come from the request body and become 400 responses;
 * generation failures and any other subtype become 500 responses, each with its own error code and
 * the exception's message.
 */
package com.ixsadex.apollo.rest.error;

import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import shaded.org.codehaus.jackson.JsonGenerationException;
import shaded.org.codehaus.jackson.JsonParseException;
import shaded.org.codehaus.jackson.JsonProcessingException;
import shaded.org.codehaus.jackson.map.JsonMappingException;

@Provider
public class JsonExceptionMapper extends LoggingExceptionMapper implements ExceptionMapper<JsonProcessingException> {
  @Override
  public Response toResponse(JsonProcessingException e) {
    // The full stack trace goes only to the log, because the client receives just the message
    // text.
    log(e);
    RESTError error;
    if (e instanceof JsonParseException)
      error = new RESTError(Response.Status.BAD_REQUEST, Errors.JsonParse, e.getMessage());
    else if (e instanceof JsonMappingException)
      error = new RESTError(Response.Status.BAD_REQUEST, Errors.JsonMapping, e.getMessage());
    else if (e instanceof JsonGenerationException)
      error = new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.JsonGenerate, e.getMessage());
    else
      error = new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.JsonUnknown, e.getMessage());
    return error.toResponse();
  }
}
