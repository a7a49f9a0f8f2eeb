/*
 * Maps numeric HTTP status codes to JAX-RS StatusType values. It tries Response.Status first, then
 * its own 411 and 413 constants, then a generated type, and it sorts codes into families by their
 * hundreds digit.
 */
package com.ixsadex.apollo.rest;

import javax.ws.rs.core.Response;

/**
 * HTTP status codes as JAX-RS status types, including codes that {@link Response.Status} lacks.
 */
public class StatusHelper {

  public static final Response.StatusType LENGTH_REQUIRED = status(411, "Length Required");
  public static final Response.StatusType REQUEST_ENTITY_TOO_LARGE = status(413, "Request Entity Too Large");

  public static Response.StatusType fromStatusCode(int statusCode) {
    Response.Status status = Response.Status.fromStatusCode(statusCode);
    if (status != null) {
      return status;
    }
    // Reached only for codes that Response.Status does not know; these two get their named reason
    // phrases.
    if (statusCode == REQUEST_ENTITY_TOO_LARGE.getStatusCode()) {
      return REQUEST_ENTITY_TOO_LARGE;
    }
    if (statusCode == LENGTH_REQUIRED.getStatusCode()) {
      return LENGTH_REQUIRED;
    }
    // Any other unknown code gets "HTTP" plus the number as its reason, so 599 gives "HTTP 599".
    return status(statusCode, "HTTP " + statusCode);
  }

  /**
   * Unboxes the value, so a null code throws NullPointerException.
   */
  public static Response.StatusType fromStatusCode(Integer statusCode) {
    return fromStatusCode(statusCode.intValue());
  }

  public static Response.Status.Family getFamily(int statusCode) {
    // Integer division picks the family: 404 / 100 = 4 gives CLIENT_ERROR, while codes below 100
    // or from 600 up give OTHER.
    switch (statusCode / 100) {
      case 1:
        return Response.Status.Family.INFORMATIONAL;
      case 2:
        return Response.Status.Family.SUCCESSFUL;
      case 3:
        return Response.Status.Family.REDIRECTION;
      case 4:
        return Response.Status.Family.CLIENT_ERROR;
      case 5:
        return Response.Status.Family.SERVER_ERROR;
      default:
        return Response.Status.Family.OTHER;
    }
  }

  /**
   * Anonymous StatusType whose family is worked out from the code on each call rather than stored.
   */
  private static Response.StatusType status(final int code, final String reason) {
    return new Response.StatusType() {
      @Override
      public int getStatusCode() {
        return code;
      }

      @Override
      public Response.Status.Family getFamily() {
        return StatusHelper.getFamily(code);
      }

      @Override
      public String getReasonPhrase() {
        return reason;
      }

      @Override
      public String toString() {
        return reason;
      }
    };
  }
}
