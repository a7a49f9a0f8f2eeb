/*
 * Error codes for collection operations: in a RESTError the constant's name becomes the code, and
 * its message becomes errorMessage, and also the details when no other message is given.
 */
package com.ixsadex.apollo.common.error;

/**
 * Error codes of collection operations.
 */
public enum CollectionErrors implements ErrorCode {
  InvalidName("Invalid collection name"),
  NotExists("Collection does not exist"),
  Unknown("Unknown collection error"),
  UnsupportedOperationInNonCloudMode("Operation not supported by a search cluster that is not in SolrCloud mode");

  /**
   * Fixed per constant; it describes the kind of error, not the single occurrence.
   */
  public final String message;

  CollectionErrors(String message) {
    this.message = message;
  }

  @Override
  public String getMessage() {
    return message;
  }
}
