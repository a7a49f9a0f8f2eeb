package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.Util;

import org.apache.curator.framework.CuratorFramework;

/** (defn guaranteed-delete [zk path]): deletes the node, retried in the background until done. */
public final class zk$guaranteed_delete extends AFunction {
    public Object invoke(Object zk, Object path) {
        try {
            ((CuratorFramework) zk).delete().guaranteed().forPath((String) path);
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
        return null;
    }
}
