package com.ixsadex.apollo.common;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Process-wide list of resources to close when the service stops or fails to start.
 */
public class CloseableRegistry {
  private static final Logger log = LoggerFactory.getLogger(CloseableRegistry.class);

  private static final List<Closeable> closeables = new ArrayList<>();

  public static synchronized void register(Closeable closeable) {
    closeables.add(closeable);
  }

  /**
   * Closes in reverse order of registration; a failure is logged and the rest are still closed.
   */
  public static void closeAll() {
    List<Closeable> toClose;
    synchronized (CloseableRegistry.class) {
      toClose = new ArrayList<>(closeables);
      closeables.clear();
    }
    Collections.reverse(toClose);
    for (Closeable closeable : toClose) {
      try {
        closeable.close();
      } catch (Exception e) {
        log.warn("Error while closing " + closeable, e);
      }
    }
  }
}
