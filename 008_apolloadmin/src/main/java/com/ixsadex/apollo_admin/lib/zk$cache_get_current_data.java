package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;

import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;

/**
 * (defn cache-get-current-data [cache]): the ChildData of a node cache, or the list of ChildData
 * of a path-children cache.
 */
public final class zk$cache_get_current_data extends AFunction {
    public Object invoke(Object cache) {
        if (cache instanceof NodeCache) {
            return ((NodeCache) cache).getCurrentData();
        }
        return ((PathChildrenCache) cache).getCurrentData();
    }
}
