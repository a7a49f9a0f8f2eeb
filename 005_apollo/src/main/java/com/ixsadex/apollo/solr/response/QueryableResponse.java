package com.ixsadex.apollo.solr.response;

/**
 * Marks a response that may be inspected before it is written.
 */
public interface QueryableResponse {
}
