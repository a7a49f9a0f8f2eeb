package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.NodeCache;

/** (defn create-node-cache [zk path]): a cache of one node; the caller starts it. */
public final class zk$create_node_cache extends AFunction {
    public Object invoke(Object zk, Object path) {
        return new NodeCache((CuratorFramework) zk, (String) path);
    }
}
