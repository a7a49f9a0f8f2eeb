package com.ixsadex.apollo.solr.client.models;

import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;
import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * The "responseHeader" of every Solr JSON reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseHeader {
  public int status;
  @JsonProperty("QTime")
  public int qTime;
}
