package com.ixsadex.apollo.solr.response;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A response that can write its body to a stream.
 */
public interface WriteableResponse {
  String DEFAULT_CHARSET = "UTF-8";

  void write(OutputStream out) throws IOException;
}
