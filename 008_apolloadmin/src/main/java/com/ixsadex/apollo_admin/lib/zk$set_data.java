package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import org.apache.curator.framework.CuratorFramework;

/** (defn set-data [client path bytes]): sets data to the specified node, returns a map result (its stats). */
public final class zk$set_data extends AFunction {
    public static final Var const__0 = RT.var("clojure.core", "bean");

    public Object invoke(Object client, Object path, Object bytes) {
        try {
            return ((IFn) const__0.getRawRoot()).invoke(((CuratorFramework) client).setData().forPath((String) path, (byte[]) bytes));
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
    }
}
