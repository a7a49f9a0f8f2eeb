/*
 * Shared readability check for readers of a List parameterized with PipelineDocument. Subclasses
 * supply only isMediaTypeCompatible, and it is asked only after the type check passes and the
 * media type is not null.
 */
package com.ixsadex.apollo.rest.providers;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.MessageBodyReader;

/**
 * Base of the readers that turn a request body of some media type into a list of
 * PipelineDocuments.
 */
public abstract class AbstractPipelineDocumentMessageBodyReader implements MessageBodyReader<List<PipelineDocument>> {

  public abstract boolean isMediaTypeCompatible(MediaType mediaType);

  @Override
  public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
    // A raw List carries no element type, so it is refused before the type arguments are indexed.
    if (!List.class.isAssignableFrom(type) || !(genericType instanceof ParameterizedType)) {
      return false;
    }
    Type element = ((ParameterizedType) genericType).getActualTypeArguments()[0];
    // A null media type is refused here, so subclasses never receive null in
    // isMediaTypeCompatible.
    return PipelineDocument.class.equals(element) && mediaType != null && isMediaTypeCompatible(mediaType);
  }
}
