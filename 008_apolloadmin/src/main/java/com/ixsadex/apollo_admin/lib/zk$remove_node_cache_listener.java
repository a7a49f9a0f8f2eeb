/*
 * Unregisters a listener from a NodeCache's listenable and returns nil; it must be the same object
 * that add-node-cache-listener was given and returned.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;

import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.NodeCacheListener;

/** (defn remove-node-cache-listener [nc listener]) */
public final class zk$remove_node_cache_listener extends AFunction {
    public Object invoke(Object nc, Object listener) {
        ((NodeCache) nc).getListenable().removeListener((NodeCacheListener) listener);
        return null;
    }
}
