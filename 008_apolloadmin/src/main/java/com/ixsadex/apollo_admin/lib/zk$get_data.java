package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.Util;

import org.apache.curator.framework.CuratorFramework;

/** (defn get-data [client path]): fetches the value (bytes) from the given node/path. */
public final class zk$get_data extends AFunction {
    public Object invoke(Object client, Object path) {
        try {
            return ((CuratorFramework) client).getData().forPath((String) path);
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
    }
}
