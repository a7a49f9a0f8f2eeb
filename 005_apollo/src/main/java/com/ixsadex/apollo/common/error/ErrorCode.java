package com.ixsadex.apollo.common.error;

/**
 * Implemented by the enums of error codes ({@link Errors}, {@link CollectionErrors}, ...) that a
 * {@link RESTError} carries: the constant's name is the code, the message says what kind of error it is.
 */
public interface ErrorCode {

  String name();

  String getMessage();
}
