package com.ixsadex.apollo.pipeline.query;

/**
 * The request a query pipeline runs with, and the response it builds.
 */
public class QueryRequestAndResponse {

  public final Request request;
  public Object response;

  public QueryRequestAndResponse(Request request) {
    this.request = request;
  }
}
