/*
 * JAX-RS reader and writer that maps entities to and from JSON with one Jackson ObjectMapper,
 * either injected or built by ObjectMapperFactory. Both directions accept a type only when the
 * media type counts as JSON and the type is not String, byte[] or an InputStream. Those raw forms
 * are left to other providers.
 */
package com.ixsadex.apollo.rest;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.jackson.ObjectMapperFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.codehaus.jackson.type.JavaType;

/**
 * Reads and writes JSON entities (server and client side) with the service's ObjectMapper.
 */
@Provider
@Singleton
@Consumes({MediaType.APPLICATION_JSON, "text/json"})
@Produces({MediaType.APPLICATION_JSON, "text/json"})
public class ObjectMapperJaxRsProvider implements MessageBodyReader<Object>, MessageBodyWriter<Object> {

  private final ObjectMapper mapper;

  // Used when the provider is built without injection; it then gets a mapper of its own from the
  // factory.
  public ObjectMapperJaxRsProvider() {
    this(ObjectMapperFactory.create());
  }

  @Inject
  public ObjectMapperJaxRsProvider(ObjectMapper mapper) {
    this.mapper = mapper;
  }

  public ObjectMapper getMapper() {
    return mapper;
  }

  @Override
  public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
    return isJson(mediaType) && type != String.class && !byte[].class.equals(type) && !InputStream.class.isAssignableFrom(type);
  }

  @Override
  public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType,
                         MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException, WebApplicationException {
    // The generic type is preferred, so a declared List<StatusMessage> is read with its element
    // type instead of as raw maps.
    JavaType javaType = mapper.getTypeFactory().constructType(genericType == null ? type : genericType);
    return mapper.readValue(entityStream, javaType);
  }

  @Override
  public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
    return isJson(mediaType) && type != String.class && !byte[].class.equals(type) && !InputStream.class.isAssignableFrom(type);
  }

  @Override
  public long getSize(Object o, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
    // -1 tells JAX-RS the length is unknown, because the JSON only exists once it is written.
    return -1;
  }

  @Override
  public void writeTo(Object o, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
                      MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
    mapper.writeValue(entityStream, o);
  }

  private boolean isJson(MediaType mediaType) {
    // A null media type counts as JSON. Besides application/json and text/json, any subtype ending
    // in +json matches, for example application/hal+json.
    return mediaType == null || mediaType.isCompatible(MediaType.APPLICATION_JSON_TYPE)
      || ("text".equals(mediaType.getType()) && "json".equals(mediaType.getSubtype()))
      || mediaType.getSubtype().endsWith("+json");
  }
}
