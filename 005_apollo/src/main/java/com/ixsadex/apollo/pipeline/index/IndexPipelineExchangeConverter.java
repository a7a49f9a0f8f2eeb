package com.ixsadex.apollo.pipeline.index;

import com.ixsadex.apollo.component.ObjectMapperProvider;

import java.io.IOException;

import org.apache.camel.Converter;

/**
 * Reads back the JSON an escape route sent out, so a pipeline that ends at its escape still
 * returns its documents (Camel finds this class through META-INF/services/org/apache/camel/TypeConverter).
 */
@Converter
public final class IndexPipelineExchangeConverter {

  private IndexPipelineExchangeConverter() {
  }

  @Converter
  public static IndexPipelineExchange toIndexPipelineExchange(byte[] json) throws IOException {
    return new ObjectMapperProvider().get().readValue(json, IndexPipelineExchange.class);
  }
}
