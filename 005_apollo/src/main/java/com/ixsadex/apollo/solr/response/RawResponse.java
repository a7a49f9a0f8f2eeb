package com.ixsadex.apollo.solr.response;

import com.google.common.base.Optional;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;

/**
 * A response whose body is copied as is from a stream (Jersey writes it as a StreamingOutput). The
 * stream is closed once written.
 */
public class RawResponse extends AbstractResponse implements StreamingOutput {

  private final InputStream body;
  private final String contentType;
  private final Optional<String> charset;

  private RawResponse(InputStream body, String contentType, Optional<String> charset) {
    this.body = body;
    this.contentType = contentType;
    this.charset = charset;
  }

  public static RawResponse create(InputStream body, String contentType, Optional<String> charset) {
    return new RawResponse(body, contentType, charset);
  }

  /**
   * The content type, with "; charset=.." added when a charset was given.
   */
  public String getContentType() {
    return charset.isPresent() ? contentType + "; charset=" + charset.get() : contentType;
  }

  @Override
  public void write(OutputStream out) throws IOException {
    try {
      IOUtils.copy(body, out);
    } finally {
      body.close();
    }
  }
}
