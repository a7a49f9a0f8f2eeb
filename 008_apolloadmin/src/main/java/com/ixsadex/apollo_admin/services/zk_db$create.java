package com.ixsadex.apollo_admin.services;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.IPersistentSet;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn create [zk-connect zk-namespace type-node-names] {:pre [(set? type-node-names)]}): a started ZooKeeper
 * client under zk-namespace, as a ZkDb whose records live at /<type>/<id>.
 */
public final class zk_db$create extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.zk", "new-client");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.lib.zk", "start-client");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.services.zk-db", "->ZkDb");

    public Object invoke(Object zk_connect, Object zk_namespace, Object type_node_names) {
        if (!(type_node_names instanceof IPersistentSet)) {
            throw new AssertionError("Assert failed: (set? type-node-names)");
        }
        Object client = ((IFn) const__0.getRawRoot()).invoke(zk_connect, RT.map(RT.keyword(null, "namespace"), zk_namespace));
        return ((IFn) const__2.getRawRoot()).invoke(((IFn) const__1.getRawRoot()).invoke(client), type_node_names);
    }
}
