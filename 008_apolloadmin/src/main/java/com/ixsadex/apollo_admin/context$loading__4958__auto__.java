/*
 * Sets up the context namespace. With the compiler's loader bound to this class's loader, it
 * refers clojure.core and requires the env namespace and the five service namespaces whose create
 * functions new-context calls, so those Vars are bound before new-context runs.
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
 * The ns form of com.ixsadex.apollo-admin.context: refers clojure.core, requires and imports what the functions use.
 */
public final class context$loading__4958__auto__ extends AFunction {
    public static final Var const__0 = (Var) RT.var("clojure.core", "refer");
    public static final AFn const__1 = (AFn) Symbol.intern(null, "clojure.core");
    public static final Var const__2 = (Var) RT.var("clojure.core", "require");

    public Object invoke() {
        // Binding the loader lets require find the service namespaces through this class's own
        // loader.
        Var.pushThreadBindings(RT.mapUniqueKeys(new Object[]{Compiler.LOADER, getClass().getClassLoader()}));
        try {
            ((IFn) const__0.getRawRoot()).invoke(const__1);
            ((IFn) const__2.getRawRoot()).invoke(Symbol.intern(null, "com.ixsadex.apollo-admin.lib.env"), Symbol.intern(null, "com.ixsadex.apollo-admin.services.zk-db"), Symbol.intern(null, "com.ixsadex.apollo-admin.services.security"), Symbol.intern(null, "com.ixsadex.apollo-admin.services.routing"), Symbol.intern(null, "com.ixsadex.apollo-admin.services.apollo"), Symbol.intern(null, "com.ixsadex.apollo-admin.services.repl-server"));
            return null;
        } finally {
            // The pop in finally keeps the binding off this thread even if one of the requires
            // fails.
            Var.popThreadBindings();
        }
    }
}
