package com.ixsadex.apollo.rest;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

/**
 * Adds charset=UTF-8 to text and JSON responses that name no charset.
 */
public class CharsetResponseFilter implements ContainerResponseFilter {

  @Override
  public ContainerResponse filter(ContainerRequest request, ContainerResponse response) {
    MediaType type = response.getMediaType();
    // A response with no media type is left alone. For example, text/csv becomes
    // text/csv;charset=UTF-8, while application/json;charset=ISO-8859-1 stays as it is.
    if (type != null && !type.getParameters().containsKey("charset")
        && ("text".equals(type.getType()) || type.isCompatible(MediaType.APPLICATION_JSON_TYPE))) {
      response.getHttpHeaders().putSingle(HttpHeaders.CONTENT_TYPE, type.toString() + ";charset=UTF-8");
    }
    return response;
  }
}
