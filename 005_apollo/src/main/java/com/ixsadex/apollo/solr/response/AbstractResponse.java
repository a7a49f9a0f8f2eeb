/*
 * Gives every response byte and string renderings built from the single write method that
 * subclasses provide, so toString decodes exactly the bytes that write emits.
 */
package com.ixsadex.apollo.solr.response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Abstract superclass for a Solr Apollo response
 */
public abstract class AbstractResponse implements AppendableResponse, QueryableResponse, WriteableResponse {
  protected static final Logger LOG = LoggerFactory.getLogger(AbstractResponse.class);

  public byte[] toByteArray() throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    write(baos);
    byte[] ba = baos.toByteArray();
    baos.close();
    return ba;
  }

  @Override
  public String toString() {
    try {
      // The bytes are decoded with DEFAULT_CHARSET; if writing fails, it falls back to Object's
      // identity string rather than throwing from toString.
      return new String(toByteArray(), WriteableResponse.DEFAULT_CHARSET);
    } catch (IOException e) {
      LOG.warn("Could not convert AbstractResponse to string", e);
      return super.toString();
    }
  }
}
