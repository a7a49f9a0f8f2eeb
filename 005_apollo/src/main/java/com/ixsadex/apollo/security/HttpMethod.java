/*
 * The HTTP verbs a permission or access request can name.
 */
package com.ixsadex.apollo.security;

public enum HttpMethod {
  GET, POST, PUT, PATCH, DELETE, HEAD
}
