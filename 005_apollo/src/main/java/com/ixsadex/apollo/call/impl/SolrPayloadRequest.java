/*
 * Builds a Solr POST request to path "/" whose body is made of the content streams added to it,
 * sent with the given params. The response is returned as a SimpleSolrResponse.
 */
package com.ixsadex.apollo.call.impl;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.response.SimpleSolrResponse;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.ContentStream;

/**
 * A Solr request that sends raw content streams (e.g. an XML update body) with the given params.
 */
public class SolrPayloadRequest extends SolrRequest<SimpleSolrResponse> {
  private final SolrParams params;
  /**
   * Streams keep the order they were added in. getContentStreams returns this same list.
   */
  private final Collection<ContentStream> streams = new ArrayList<>();

  public SolrPayloadRequest(SolrParams params) {
    super(METHOD.POST, "/");
    // Null params become an empty parameter set, so getParams never returns null.
    this.params = params == null ? new ModifiableSolrParams() : params;
  }

  public void addContentStream(ContentStream stream) {
    streams.add(stream);
  }

  @Override
  public SolrParams getParams() {
    return params;
  }

  @Override
  public Collection<ContentStream> getContentStreams() {
    return streams;
  }

  @Override
  protected SimpleSolrResponse createResponse(SolrClient client) {
    return new SimpleSolrResponse();
  }
}
