/*
 * Registers the ZkDb record: it imports its class into the current namespace, gives ->ZkDb a root
 * of fn__6676 and returns the class.
 */
package com.ixsadex.apollo_admin.services;

import clojure.lang.AFunction;
import clojure.lang.IPersistentMap;
import clojure.lang.Namespace;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defrecord ZkDb [client type-node-names] Db ...): imports the record class and defines ->ZkDb. */
public final class zk_db$fn__6674 extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.services.zk-db", "->ZkDb");

    public Object invoke() {
        ((Namespace) RT.CURRENT_NS.deref()).importClass(ZkDb.class);
        const__0.bindRoot(new fn__6676());
        return ZkDb.class;
    }

    public static final class fn__6676 extends AFunction {
        public Object invoke(Object client, Object type_node_names) {
            // The record holds the client under CLIENT and the type node names under
            // TYPE_NODE_NAMES, in argument order.
            return new ZkDb((IPersistentMap) RT.map(ZkDb.CLIENT, client, ZkDb.TYPE_NODE_NAMES, type_node_names));
        }
    }
}
