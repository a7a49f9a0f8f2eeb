/*
 * Carries the message, numeric code and optional stack trace of a Solr error. Code can also create
 * one directly, with code 400 and no trace for a failed schema command.
 */
package com.ixsadex.apollo.solr.client.models;

import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The "error" part of a Solr error reply: {"error":{"msg":..,"code":..,"trace":..}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SolrError {
  public String msg;
  /**
   * A primitive, so a reply without "code" leaves it at 0.
   */
  public int code;
  public String trace;

  public SolrError() {
  }

  public SolrError(String msg, int code, String trace) {
    this.msg = msg;
    this.code = code;
    this.trace = trace;
  }

  @Override
  public String toString() {
    // The trace is printed only when present.
    return "SolrError{code=" + code + ", msg=" + msg + (trace == null ? "" : ", trace=" + trace) + "}";
  }
}
