package com.ixsadex.apollo.common.models;

import java.util.HashMap;
import java.util.Map;

import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;
import shaded.org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A call to make later: the uri (its scheme picks the call builder, e.g. solr:// or service://),
 * the method, query params, headers and an optional entity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CallParams {
  public String uri;
  public CallMethod method;
  public Map<String, String> queryParams = new HashMap<>();
  public Map<String, String> headers = new HashMap<>();
  public Object entity;

  public CallParams() {
  }

  /**
   * Query param values are kept as their string form; null maps give empty ones.
   */
  public CallParams(String uri, CallMethod method, Map<String, ?> queryParams, Map<String, String> headers, Object entity) {
    this.uri = uri;
    this.method = method;
    if (queryParams != null) {
      for (Map.Entry<String, ?> e : queryParams.entrySet()) {
        this.queryParams.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
      }
    }
    if (headers != null) {
      this.headers.putAll(headers);
    }
    this.entity = entity;
  }

  @Override
  public String toString() {
    return "CallParams{" +
        "uri='" + uri + '\'' +
        ", method=" + method +
        ", queryParams=" + queryParams +
        ", headers=" + headers +
        ", entity=" + entity +
        '}';
  }
}
