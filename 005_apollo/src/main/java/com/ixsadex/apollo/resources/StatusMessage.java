/*
 * Holds one status text, read from the JSON field message through the Jackson creator, and prints
 * as that text alone.
 */
package com.ixsadex.apollo.resources;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * One line of explanation in a {@link ServiceStatus}.
 */
public class StatusMessage {
  private final String message;

  @JsonCreator
  public StatusMessage(@JsonProperty("message") String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    return message;
  }
}
