package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import org.apache.curator.framework.CuratorFramework;

/** (defn get-children [client path]): a vector of node names for the given parent path. */
public final class zk$get_children extends AFunction {
    public static final Var const__0 = RT.var("clojure.core", "vec");

    public Object invoke(Object client, Object path) {
        try {
            return ((IFn) const__0.getRawRoot()).invoke(((CuratorFramework) client).getChildren().forPath((String) path));
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
    }
}
