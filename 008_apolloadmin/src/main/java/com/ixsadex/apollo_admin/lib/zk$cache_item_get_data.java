package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;

import org.apache.curator.framework.recipes.cache.ChildData;

/** (defn cache-item-get-data [item]): the bytes of a cached node (nil for no item). */
public final class zk$cache_item_get_data extends AFunction {
    public Object invoke(Object item) {
        return item == null ? null : ((ChildData) item).getData();
    }
}
