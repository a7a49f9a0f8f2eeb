package com.ixsadex.apollo.call;

import java.util.Map;

/**
 * One prepared call. execute() returns the outcome as a map: "entity" (the body text) and
 * "mimeType" on success, "status" and "error" otherwise.
 */
public interface Call {
  Map<String, Object> execute() throws Exception;

  void close();
}
