package com.ixsadex.apollo.solr.client;

import com.ixsadex.apollo.solr.client.models.SolrError;

/**
 * A Solr HTTP API call that Solr answered with an error. Deliberately not an IOException, so
 * callers can tell Solr's answer from a failed connection or an unreadable reply.
 */
public class SolrAPIException extends Exception {

  public final SolrError error;

  public SolrAPIException() {
    this(null);
  }

  public SolrAPIException(SolrError error) {
    super(error == null ? null : error.msg);
    this.error = error;
  }
}
