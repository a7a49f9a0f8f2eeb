/*
 * Maps ItemStoreException to a RESTError response after logging it through LoggingExceptionMapper,
 * using the error code ZKPersistence in every case.
 */
package com.ixsadex.apollo.rest.error;

import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.component.ItemStoreException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Answers a failed store call: a version conflict with 409, anything else with 500.
 */
@Provider
public class ItemStoreExceptionMapper extends LoggingExceptionMapper implements ExceptionMapper<ItemStoreException> {
  @Override
  public Response toResponse(ItemStoreException e) {
    log(e);
    // Only the ItemVersionException subtype becomes 409 Conflict; any other store failure gives
    // 500.
    Response.Status status = e instanceof ItemStoreException.ItemVersionException
      ? Response.Status.CONFLICT : Response.Status.INTERNAL_SERVER_ERROR;
    return new RESTError(status, Errors.ZKPersistence, e.getMessage(), e).toResponse();
  }
}
