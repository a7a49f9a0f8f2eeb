package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.IFn;

import org.apache.curator.framework.recipes.cache.NodeCacheListener;

/** (defn new-listener [fun]): a node cache listener calling (fun) when the node changes. */
public final class zk$new_listener extends AFunction {
    public Object invoke(final Object fun) {
        return new NodeCacheListener() {
            public void nodeChanged() {
                ((IFn) fun).invoke();
            }
        };
    }
}
