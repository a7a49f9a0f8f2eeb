/*
 * Runs the middleware namespace's ns form: it refers clojure.core into the namespace, then
 * requires each library the middleware functions call, and loads any that is not yet loaded.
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
 * The ns form of com.ixsadex.apollo-admin.middleware: refers clojure.core, requires and imports what the functions use.
 */
public final class middleware$loading__4958__auto__ extends AFunction {
    public static final Var const__0 = (Var) RT.var("clojure.core", "refer");
    public static final AFn const__1 = (AFn) Symbol.intern(null, "clojure.core");
    public static final Var const__2 = (Var) RT.var("clojure.core", "require");

    public Object invoke() {
        // Binding Compiler.LOADER to this class's loader makes the required namespaces load
        // through the same class loader as this class.
        Var.pushThreadBindings(RT.mapUniqueKeys(new Object[]{Compiler.LOADER, getClass().getClassLoader()}));
        try {
            ((IFn) const__0.getRawRoot()).invoke(const__1);
            ((IFn) const__2.getRawRoot()).invoke(Symbol.intern(null, "clojure.tools.logging"), Symbol.intern(null, "com.ixsadex.apollo-admin.proto.routing"), Symbol.intern(null, "com.ixsadex.apollo-admin.middleware.session"), Symbol.intern(null, "com.ixsadex.apollo-admin.middleware.authc"), Symbol.intern(null, "com.ixsadex.apollo-admin.middleware.authz"), Symbol.intern(null, "ring.middleware.json"), Symbol.intern(null, "ring.middleware.params"), Symbol.intern(null, "ring.middleware.keyword-params"), Symbol.intern(null, "com.ixsadex.apollo-admin.proto.apollo"), Symbol.intern(null, "com.ixsadex.apollo-admin.services.routing"), Symbol.intern(null, "com.ixsadex.apollo-admin.services.routing.apollo"));
            // nil is the value of the ns form.
            return null;
        } finally {
            // Popping in finally stops the loader binding from outliving the call, even when a
            // require throws.
            Var.popThreadBindings();
        }
    }
}
