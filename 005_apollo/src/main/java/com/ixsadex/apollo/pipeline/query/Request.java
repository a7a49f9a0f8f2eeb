/*
 * Holds a query's parameters and headers as multi-valued maps, each name mapping to a list of
 * values; the no-argument constructor starts with two empty Jersey maps.
 */
package com.ixsadex.apollo.pipeline.query;

import javax.ws.rs.core.MultivaluedMap;

import com.sun.jersey.core.util.MultivaluedMapImpl;

/**
 * A query request as a query pipeline sees it: multi-valued parameters and headers.
 */
public class Request {

  public final MultivaluedMap<String, String> params;
  public final MultivaluedMap<String, String> headers;

  public Request() {
    this(new MultivaluedMapImpl(), new MultivaluedMapImpl());
  }

  public Request(MultivaluedMap<String, String> params, MultivaluedMap<String, String> headers) {
    this.params = params;
    this.headers = headers;
  }

  /**
   * Returns null when the name has no value; any later values for the name are ignored.
   */
  public String getFirstParam(String name) {
    return params.getFirst(name);
  }

  public void addParam(String name, String value) {
    params.add(name, value);
  }
}
