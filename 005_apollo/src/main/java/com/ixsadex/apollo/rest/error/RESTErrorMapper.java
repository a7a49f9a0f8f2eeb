package com.ixsadex.apollo.rest.error;

import com.ixsadex.apollo.common.error.RESTError;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Answers a RESTError thrown by a resource with its status and JSON form.
 */
@Provider
public class RESTErrorMapper extends LoggingExceptionMapper implements ExceptionMapper<RESTError> {
  @Override
  public Response toResponse(RESTError error) {
    log(error);
    return error.toResponse();
  }
}
