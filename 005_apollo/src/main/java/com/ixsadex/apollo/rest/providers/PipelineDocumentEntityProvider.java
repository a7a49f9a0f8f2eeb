/*
 * Reads request bodies of the pipeline document media type into a list of PipelineDocuments and
 * writes such lists back as JSON. Reading buffers the whole body as UTF-8 text, and its first
 * character decides between an array and a single object. Writing reuses the inherited isReadable
 * check, so both directions accept the same types.
 */
package com.ixsadex.apollo.rest.providers;

import com.google.inject.Inject;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.rest.ExtraMediaTypes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.codehaus.jackson.type.TypeReference;

/**
 * Reads and writes application/vnd.ixsadex-document: the JSON form of a PipelineDocument, one
 * object or an array of them.
 */
@Provider
@Consumes(ExtraMediaTypes.PIPELINE_DOCUMENT)
@Produces(ExtraMediaTypes.PIPELINE_DOCUMENT)
public class PipelineDocumentEntityProvider extends AbstractPipelineDocumentMessageBodyReader
    implements MessageBodyWriter<List<PipelineDocument>> {

  private final ObjectMapper mapper;

  @Inject
  public PipelineDocumentEntityProvider(ObjectMapper mapper) {
    this.mapper = mapper;
  }

  @Override
  public boolean isMediaTypeCompatible(MediaType mediaType) {
    return mediaType.isCompatible(ExtraMediaTypes.PIPELINE_DOCUMENT_TYPE);
  }

  @Override
  public List<PipelineDocument> readFrom(Class<List<PipelineDocument>> type, Type genericType, Annotation[] annotations,
                                         MediaType mediaType, MultivaluedMap<String, String> httpHeaders,
                                         InputStream entityStream) throws IOException, WebApplicationException {
    // The whole body is held in memory. Trimming lets an array that starts after leading
    // whitespace still be recognized by its [.
    String body = new String(org.apache.commons.io.IOUtils.toByteArray(entityStream), "UTF-8").trim();
    // For example, [{...},{...}] gives two documents, while a lone {...} is wrapped in a
    // one-element immutable list.
    if (body.startsWith("[")) {
      return mapper.readValue(body, new TypeReference<List<PipelineDocument>>() { });
    }
    return java.util.Collections.singletonList(mapper.readValue(body, PipelineDocument.class));
  }

  @Override
  public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
    // Writing accepts exactly what reading accepts, a List of PipelineDocument with a compatible
    // media type, so output is always the list form.
    return isReadable(type, genericType, annotations, mediaType);
  }

  @Override
  public long getSize(List<PipelineDocument> documents, Class<?> type, Type genericType, Annotation[] annotations,
                      MediaType mediaType) {
    // -1 leaves the length unknown to JAX-RS, because the JSON is produced only while writing.
    return -1;
  }

  @Override
  public void writeTo(List<PipelineDocument> documents, Class<?> type, Type genericType, Annotation[] annotations,
                      MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
      throws IOException, WebApplicationException {
    // Jackson writes the list as a JSON array, in UTF-8 when writing to a stream.
    mapper.writeValue(entityStream, documents);
  }
}
