package com.ixsadex.apollo.rest;

import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.util.List;
import java.util.Map;

/**
 * The query parameters of a request, injected into resource methods with {@code @Context}.
 */
public class RequestParams extends MultivaluedMapImpl {

  public RequestParams() {
  }

  public RequestParams(Map<String, List<String>> params) {
    putAll(params);
  }

  public String getFirst(String key, String defaultValue) {
    String value = getFirst(key);
    return value == null ? defaultValue : value;
  }
}
