/*
 * Closes a PathChildrenCache and returns nil, rethrowing the IOException from close unchecked;
 * cache-close does the same for either cache type.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.Util;

import org.apache.curator.framework.recipes.cache.PathChildrenCache;

/** (defn close-path-children-cache [node]) */
public final class zk$close_path_children_cache extends AFunction {
    public Object invoke(Object node) {
        try {
            ((PathChildrenCache) node).close();
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
        return null;
    }
}
