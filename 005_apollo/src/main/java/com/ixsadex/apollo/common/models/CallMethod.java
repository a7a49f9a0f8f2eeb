package com.ixsadex.apollo.common.models;

/**
 * HTTP method of a {@link CallParams} call; the name is sent as the request method.
 */
public enum CallMethod {
  GET, POST, PUT, DELETE
}
