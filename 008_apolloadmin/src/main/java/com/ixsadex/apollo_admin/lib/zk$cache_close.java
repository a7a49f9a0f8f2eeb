package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.Util;

import java.io.Closeable;

/** (defn cache-close [cache]): closes a node or path-children cache. */
public final class zk$cache_close extends AFunction {
    public Object invoke(Object cache) {
        try {
            ((Closeable) cache).close();
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
        return null;
    }
}
