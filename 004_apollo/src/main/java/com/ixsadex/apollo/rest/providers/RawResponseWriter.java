/*
 * Serves a RawResponse to Jersey in three steps. isWriteable accepts RawResponse and its
 * subclasses. getSize declares no length in advance. writeTo sets the response's own content type,
 * when it has one, and then streams the body.
 */
package com.ixsadex.apollo.rest.providers;

import com.ixsadex.apollo.solr.response.RawResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Produces;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * Writes a {@link RawResponse} as it is, under its own content type rather than the one Jersey
 * negotiated from the resource's wildcard {@code @Produces}.
 */
@Provider
@Produces("*/*")
public class RawResponseWriter implements MessageBodyWriter<RawResponse> {

  @Override
  public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
    return RawResponse.class.isAssignableFrom(type);
  }

  @Override
  public long getSize(RawResponse response, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
    // -1 means the size is unknown, so the container frames the body itself rather than sending a
    // precomputed Content-Length.
    return -1;
  }

  @Override
  public void writeTo(RawResponse response, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
                      MultivaluedMap<String, Object> httpHeaders, OutputStream out) throws IOException {
    // The header must be set before any body bytes are written; when the content type is null, the
    // negotiated type stays in place.
    if (response.getContentType() != null) {
      httpHeaders.putSingle(HttpHeaders.CONTENT_TYPE, response.getContentType());
    }
    response.write(out);
  }
}
