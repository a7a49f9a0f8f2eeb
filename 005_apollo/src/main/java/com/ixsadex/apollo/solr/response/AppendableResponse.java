package com.ixsadex.apollo.solr.response;

/**
 * Marks a response that may be extended before it is written.
 */
public interface AppendableResponse {
}
