/*
 * Error codes of the blob store, each pairing a constant with the fixed message that getMessage
 * returns for ErrorCode.
 */
package com.ixsadex.apollo.common.error;

/**
 * Error codes of the blob store.
 */
public enum BlobErrors implements ErrorCode {
  General("Blob error"),
  IO("Error reading or writing the blob store"),
  NotExist("Blob does not exist"),
  NoContent("Blob has no content"),
  TooLarge("Blob is too large");

  public final String message;

  BlobErrors(String message) {
    this.message = message;
  }

  @Override
  public String getMessage() {
    return message;
  }
}
