package com.ixsadex.apollo.security;

/**
 * An HTTP call to be authorized: its method and its path below the API root, e.g.
 * POST /index-pipelines/p1/collections/c1/index.
 */
public class HttpAccessRequest {

  private final HttpMethod method;
  private final String path;

  public HttpAccessRequest(HttpMethod method, String path) {
    this.method = method;
    this.path = path;
  }

  public HttpMethod getMethod() {
    return method;
  }

  public String getPath() {
    return path;
  }

  @Override
  public String toString() {
    return method + " " + path;
  }
}
