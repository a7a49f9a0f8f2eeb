/*
 * Sets up namespace com.ixsadex.apollo-admin.services.repl-server: refers all public vars of
 * clojure.core, then requires clojure.tools.nrepl.server under alias nrepl and
 * com.ixsadex.apollo-admin.lib.env under alias env.
 */
package com.ixsadex.apollo_admin.services;

import clojure.lang.AFn;
import clojure.lang.AFunction;
import clojure.lang.Compiler;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

/**
 * The ns form of com.ixsadex.apollo-admin.services.repl-server: refers clojure.core, requires and imports what the functions use.
 */
public final class repl_server$loading__4958__auto__ extends AFunction {
    public static final Var const__0 = (Var) RT.var("clojure.core", "refer");
    public static final AFn const__1 = (AFn) Symbol.intern(null, "clojure.core");
    public static final Var const__2 = (Var) RT.var("clojure.core", "require");

    public Object invoke() {
        // Compiler.LOADER is bound to this class's loader so the required namespaces load through
        // it. The finally block pops the binding even when require throws, which keeps the
        // thread's binding stack balanced.
        Var.pushThreadBindings(RT.mapUniqueKeys(new Object[]{Compiler.LOADER, getClass().getClassLoader()}));
        try {
            ((IFn) const__0.getRawRoot()).invoke(const__1);
            ((IFn) const__2.getRawRoot()).invoke(RT.vector(new Object[]{Symbol.intern(null, "clojure.tools.nrepl.server"), RT.keyword(null, "as"), Symbol.intern(null, "nrepl")}), RT.vector(new Object[]{Symbol.intern(null, "com.ixsadex.apollo-admin.lib.env"), RT.keyword(null, "as"), Symbol.intern(null, "env")}));
            return null;
        } finally {
            Var.popThreadBindings();
        }
    }
}
