/*
 * Base for exception mappers that logs each exception, with its stack trace, at warn level before
 * the client gets it.
 */
package com.ixsadex.apollo.rest.error;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class LoggingExceptionMapper {
  private static Logger LOG = LoggerFactory.getLogger(LoggingExceptionMapper.class);

  public void log(Throwable throwable) {
    LOG.warn("Send exception to rs client", throwable);
  }
}
