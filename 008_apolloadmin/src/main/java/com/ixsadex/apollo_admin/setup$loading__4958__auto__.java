/*
 * Sets up the setup namespace with Compiler.LOADER bound to this class's loader. It refers
 * clojure.core and requires the db protocol and the sys, user, role and realm-config models under
 * their short aliases. It also imports Curator's InterProcessMutex and TimeUnit.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFn;
import clojure.lang.AFunction;
import clojure.lang.Compiler;
import clojure.lang.IFn;
import clojure.lang.Namespace;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

/**
 * The ns form of com.ixsadex.apollo-admin.setup: refers clojure.core, requires and imports what the functions use.
 */
public final class setup$loading__4958__auto__ extends AFunction {
    public static final Var const__0 = (Var) RT.var("clojure.core", "refer");
    public static final AFn const__1 = (AFn) Symbol.intern(null, "clojure.core");
    public static final Var const__2 = (Var) RT.var("clojure.core", "require");

    public Object invoke() {
        // The binding lasts only for the try block and lets the requires load through this class's
        // loader.
        Var.pushThreadBindings(RT.mapUniqueKeys(new Object[]{Compiler.LOADER, getClass().getClassLoader()}));
        try {
            ((IFn) const__0.getRawRoot()).invoke(const__1);
            ((IFn) const__2.getRawRoot()).invoke(RT.vector(new Object[]{Symbol.intern(null, "com.ixsadex.apollo-admin.proto.db"), RT.keyword(null, "as"), Symbol.intern(null, "db")}), RT.vector(new Object[]{Symbol.intern(null, "com.ixsadex.apollo-admin.models.sys"), RT.keyword(null, "as"), Symbol.intern(null, "sys")}), RT.vector(new Object[]{Symbol.intern(null, "com.ixsadex.apollo-admin.models.user"), RT.keyword(null, "as"), Symbol.intern(null, "user")}), RT.vector(new Object[]{Symbol.intern(null, "com.ixsadex.apollo-admin.models.role"), RT.keyword(null, "as"), Symbol.intern(null, "role")}), RT.vector(new Object[]{Symbol.intern(null, "com.ixsadex.apollo-admin.models.realm-config"), RT.keyword(null, "as"), Symbol.intern(null, "realm-config")}));
            ((Namespace) RT.CURRENT_NS.deref()).importClass(RT.classForNameNonLoading("org.apache.curator.framework.recipes.locks.InterProcessMutex"));
            ((Namespace) RT.CURRENT_NS.deref()).importClass(RT.classForNameNonLoading("java.util.concurrent.TimeUnit"));
            return null;
        } finally {
            // Runs on success and on failure, so the pushed binding does not outlive this call.
            Var.popThreadBindings();
        }
    }
}
