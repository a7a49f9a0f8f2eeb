package com.ixsadex.apollo.common.models;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One search request against a collection, as written to its search-log collection. Times and
 * counts are kept as the text Solr reported; params maps each request parameter to its values.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchLogEvent {
  public String id;
  public String collection;
  public String q;
  public String qtime;
  public String totaltime;
  public String numdocs;
  public Date timestamp;
  public String httpMethod;
  public Map<String, Object> params = new HashMap<>();
}
