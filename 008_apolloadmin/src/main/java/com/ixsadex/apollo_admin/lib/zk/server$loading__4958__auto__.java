/*
 * Prepares the zk.server namespace: refers clojure.core and imports ZooKeeperServer,
 * ServerCnxnFactory and File, the classes the embedded-server functions name.
 */
package com.ixsadex.apollo_admin.lib.zk;

import clojure.lang.AFn;
import clojure.lang.AFunction;
import clojure.lang.Compiler;
import clojure.lang.IFn;
import clojure.lang.Namespace;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

/**
 * The ns form of com.ixsadex.apollo-admin.lib.zk.server: refers clojure.core, requires and imports what the functions use.
 */
public final class server$loading__4958__auto__ extends AFunction {
    public static final Var const__0 = (Var) RT.var("clojure.core", "refer");
    public static final AFn const__1 = (AFn) Symbol.intern(null, "clojure.core");

    public Object invoke() {
        // Compiler.LOADER is bound, for this thread only, to the loader that loaded this class, so
        // the classes imported below resolve through it.
        Var.pushThreadBindings(RT.mapUniqueKeys(new Object[]{Compiler.LOADER, getClass().getClassLoader()}));
        try {
            ((IFn) const__0.getRawRoot()).invoke(const__1);
            ((Namespace) RT.CURRENT_NS.deref()).importClass(RT.classForNameNonLoading("org.apache.zookeeper.server.ZooKeeperServer"));
            ((Namespace) RT.CURRENT_NS.deref()).importClass(RT.classForNameNonLoading("org.apache.zookeeper.server.ServerCnxnFactory"));
            ((Namespace) RT.CURRENT_NS.deref()).importClass(RT.classForNameNonLoading("java.io.File"));
            return null;
        } finally {
            // The pop in finally undoes that binding whether or not a refer or an import throws.
            Var.popThreadBindings();
        }
    }
}
