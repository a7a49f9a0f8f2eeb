/*
 * Prepares the zk helper namespace: refers all of clojure.core, then imports the Curator client,
 * connection-state, cache and retry classes so the functions can use their short names.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFn;
import clojure.lang.AFunction;
import clojure.lang.Compiler;
import clojure.lang.IFn;
import clojure.lang.Namespace;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

/**
 * The ns form of com.ixsadex.apollo-admin.lib.zk: refers clojure.core, requires and imports what the functions use.
 */
public final class zk$loading__4958__auto__ extends AFunction {
    public static final Var const__0 = (Var) RT.var("clojure.core", "refer");
    public static final AFn const__1 = (AFn) Symbol.intern(null, "clojure.core");

    public Object invoke() {
        // Binds Compiler.LOADER to the loader of this class for this thread only, so class lookups
        // during setup use the same loader as these classes.
        Var.pushThreadBindings(RT.mapUniqueKeys(new Object[]{Compiler.LOADER, getClass().getClassLoader()}));
        // classForNameNonLoading finds each class without running its static initializers, and
        // importClass maps its short name in RT.CURRENT_NS, the namespace being loaded.
        try {
            ((IFn) const__0.getRawRoot()).invoke(const__1);
            ((Namespace) RT.CURRENT_NS.deref()).importClass(RT.classForNameNonLoading("org.apache.curator.framework.CuratorFramework"));
            ((Namespace) RT.CURRENT_NS.deref()).importClass(RT.classForNameNonLoading("org.apache.curator.framework.CuratorFrameworkFactory"));
            ((Namespace) RT.CURRENT_NS.deref()).importClass(RT.classForNameNonLoading("org.apache.curator.framework.state.ConnectionState"));
            ((Namespace) RT.CURRENT_NS.deref()).importClass(RT.classForNameNonLoading("org.apache.curator.framework.state.ConnectionStateListener"));
            ((Namespace) RT.CURRENT_NS.deref()).importClass(RT.classForNameNonLoading("org.apache.curator.framework.recipes.cache.NodeCache"));
            ((Namespace) RT.CURRENT_NS.deref()).importClass(RT.classForNameNonLoading("org.apache.curator.framework.recipes.cache.NodeCacheListener"));
            ((Namespace) RT.CURRENT_NS.deref()).importClass(RT.classForNameNonLoading("org.apache.curator.framework.recipes.cache.PathChildrenCache"));
            ((Namespace) RT.CURRENT_NS.deref()).importClass(RT.classForNameNonLoading("org.apache.curator.framework.recipes.cache.ChildData"));
            ((Namespace) RT.CURRENT_NS.deref()).importClass(RT.classForNameNonLoading("org.apache.curator.retry.ExponentialBackoffRetry"));
            return null;
        } finally {
            // Popping in finally keeps the thread's binding stack balanced even when a refer or an
            // import throws.
            Var.popThreadBindings();
        }
    }
}
