/*
 * Camel data format that writes any body as JSON with the given Jackson mapper and always reads a
 * body back as the single type given at construction, whatever type was written.
 */
package com.ixsadex.apollo.pipeline;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.camel.Exchange;
import org.apache.camel.spi.DataFormat;

import shaded.org.codehaus.jackson.map.ObjectMapper;

public class JacksonCamelDataFormat implements DataFormat {

  private final ObjectMapper mapper;
  private final Class<?> unmarshalType;

  public JacksonCamelDataFormat(ObjectMapper mapper, Class<?> unmarshalType) {
    this.mapper = mapper;
    this.unmarshalType = unmarshalType;
  }

  @Override
  public void marshal(Exchange exchange, Object graph, OutputStream stream)
          throws Exception {
    mapper.writeValue(stream, graph);
  }

  @Override
  public Object unmarshal(Exchange exchange, InputStream stream)
          throws Exception {
    // The whole stream is read as unmarshalType, so a body written from another type must still
    // map onto that class.
    return mapper.readValue(stream, unmarshalType);
  }
}
