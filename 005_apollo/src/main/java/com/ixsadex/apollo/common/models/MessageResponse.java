/*
 * Holds the immutable outcome of a send attempt. The two-argument constructor is the one Jackson
 * uses, and the three-argument one also keeps the throwable.
 */
package com.ixsadex.apollo.common.models;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonIgnore;
import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Result of sending messages: error code 0 means every message was sent. The throwable is only
 * available where the sending happened; it does not travel over HTTP.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MessageResponse {
  private final int errorCode;
  private final String errorMessage;
  private final Throwable errorThrowable;

  /**
   * Every response read from JSON comes through here and so has a null errorThrowable.
   */
  @JsonCreator
  public MessageResponse(@JsonProperty("errorCode") int errorCode,
                         @JsonProperty("errorMessage") String errorMessage) {
    this(errorCode, errorMessage, null);
  }

  public MessageResponse(int errorCode, String errorMessage, Throwable errorThrowable) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
    this.errorThrowable = errorThrowable;
  }

  @JsonProperty("errorCode")
  public int getErrorCode() {
    return errorCode;
  }

  @JsonProperty("errorMessage")
  public String getErrorMessage() {
    return errorMessage;
  }

  @JsonIgnore
  public Throwable getErrorThrowable() {
    return errorThrowable;
  }
}
