/*
 * Forces a NodeCache or PathChildrenCache to reload its data from ZooKeeper and returns the cache
 * itself, so calls can be chained.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.Util;

import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;

/** (defn cache-rebuild [cache]): reloads a started node or path-children cache from ZooKeeper. */
public final class zk$cache_rebuild extends AFunction {
    public Object invoke(Object cache) {
        try {
            // Any value that is not a NodeCache is cast to PathChildrenCache, so other types throw
            // ClassCastException.
            if (cache instanceof NodeCache) {
                ((NodeCache) cache).rebuild();
            } else {
                ((PathChildrenCache) cache).rebuild();
            }
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
        return cache;
    }
}
