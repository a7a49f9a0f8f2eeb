package com.ixsadex.apollo.common.error;

/**
 * An error another node returned (or caused) for a request sent to it at the given URL.
 */
public class RemoteException extends Exception {
  private final String url;

  public RemoteException(String url, Throwable cause) {
    super("Error from " + url + ": " + (cause == null ? null : cause.getMessage()), cause);
    this.url = url;
  }

  public String getUrl() {
    return url;
  }
}
