package com.ixsadex.apollo.solr.client.models;

import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A Solr reply with a non-2xx status.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SolrErrorResponse {
  public ResponseHeader responseHeader;
  public SolrError error;
}
