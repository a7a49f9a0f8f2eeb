/*
 * JAX-RS entity writer for thread dumps requested as plain text. The runtime calls isWriteable to
 * pick this writer, then writeTo, which writes the dump's toString rendering to the response as
 * UTF-8 bytes.
 */
package com.ixsadex.apollo.rest.providers;

import com.ixsadex.apollo.client.resources.SystemClientResource;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * Writes a thread dump as text (GET /system/threads with Accept: text/plain).
 */
@Provider
@Produces(MediaType.TEXT_PLAIN)
public class ThreadDumpTextWriter implements MessageBodyWriter<SystemClientResource.ThreadDump> {

  @Override
  public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
    // Accepts ThreadDump and any subclass, because the test is assignability from the entity's
    // runtime type.
    return SystemClientResource.ThreadDump.class.isAssignableFrom(type);
  }

  @Override
  public long getSize(SystemClientResource.ThreadDump dump, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
    // -1 tells the runtime the length is not known in advance.
    return -1;
  }

  @Override
  public void writeTo(SystemClientResource.ThreadDump dump, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
                      MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
    // The stream is left open; the JAX-RS runtime manages it.
    entityStream.write(dump.toString().getBytes(StandardCharsets.UTF_8));
  }
}
