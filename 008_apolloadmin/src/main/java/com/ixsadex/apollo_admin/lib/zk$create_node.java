package com.ixsadex.apollo_admin.lib;

import clojure.lang.RestFn;
import clojure.lang.RT;
import clojure.lang.Util;

import org.apache.curator.framework.CuratorFramework;

/** (defn create-node [client path & [bytes]]): creates a ZK node AND parents if needed; returns the path. */
public final class zk$create_node extends RestFn {
    public Object doInvoke(Object client, Object path, Object p__3536) {
        Object bytes = RT.first(p__3536);
        try {
            return ((CuratorFramework) client).create().creatingParentsIfNeeded()
                    .forPath((String) path, bytes != null ? (byte[]) bytes : new byte[0]);
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
    }

    public int getRequiredArity() {
        return 2;
    }
}
