package com.ixsadex.apollo.startup;

import java.util.List;

/**
 * Called by the {@link DependencyManager} with the ready objects, in the order of the
 * dependencies it was registered with.
 */
public interface ReadyCallback {
  void onReady(List<Object> readyObjects) throws Exception;
}
