/*
 * General error codes: a RESTError built with one of them stores the constant's name as code and
 * this message as errorMessage, and uses the message as details when none is given.
 */
package com.ixsadex.apollo.common.error;

/**
 * General error codes.
 */
public enum Errors implements ErrorCode {
  ApiVersion("Unsupported API version"),
  General("Error"),
  JsonGenerate("Error generating JSON"),
  JsonMapping("Error mapping JSON"),
  JsonParse("Error parsing JSON"),
  JsonUnknown("Error processing JSON"),
  Unknown("Unknown error"),
  WebApplication("Web application error"),
  ZKPersistence("Error storing data in ZooKeeper"),
  ZooKeeper("ZooKeeper error");

  /**
   * The same text for every error with this code; details specific to one occurrence go into the
   * RESTError message instead.
   */
  public final String message;

  Errors(String message) {
    this.message = message;
  }

  @Override
  public String getMessage() {
    return message;
  }
}
