/*
 * Sets up the helpers namespace: refers clojure.core, then in a single require loads
 * clojure.string as str, along with clojure.walk, clojure.instant and camel-snake-kebab, which get
 * no aliases.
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
 * The ns form of com.ixsadex.apollo-admin.lib.helpers: refers clojure.core, requires and imports what the functions use.
 */
public final class helpers$loading__4958__auto__ extends AFunction {
    public static final Var const__0 = (Var) RT.var("clojure.core", "refer");
    public static final AFn const__1 = (AFn) Symbol.intern(null, "clojure.core");
    public static final Var const__2 = (Var) RT.var("clojure.core", "require");

    public Object invoke() {
        // The loader binding lets require load all four libraries through this namespace's class
        // loader.
        Var.pushThreadBindings(RT.mapUniqueKeys(new Object[]{Compiler.LOADER, getClass().getClassLoader()}));
        try {
            ((IFn) const__0.getRawRoot()).invoke(const__1);
            ((IFn) const__2.getRawRoot()).invoke(RT.vector(new Object[]{Symbol.intern(null, "clojure.string"), RT.keyword(null, "as"), Symbol.intern(null, "str")}), Symbol.intern(null, "clojure.walk"), Symbol.intern(null, "clojure.instant"), Symbol.intern(null, "camel-snake-kebab"));
            return null;
        } finally {
            // Restores the bindings whether or not the require succeeded.
            Var.popThreadBindings();
        }
    }
}
