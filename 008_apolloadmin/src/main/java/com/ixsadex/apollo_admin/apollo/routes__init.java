/*
 * Loads the routes namespace in the same order as the request loader: __init0 fills the constants,
 * namespace and loader bindings are pushed, load runs, and the bindings are popped. load switches
 * into the namespace, runs its loading function and a transactional step, then binds exactly one
 * var, load!. That var gets file and line-5 metadata and a function object as its root.
 */
package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.LockingTransaction;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Namespace loader for com.ixsadex.apollo-admin.apollo.routes. It binds a single var, load!,
 * whose arglist takes a zk-client, a service cache instance and a service data state.
 */
public class routes__init {
    public static Var const__0;
    public static AFn const__1;
    public static AFn const__2;
    public static Var const__3;
    public static Keyword const__4;
    public static Keyword const__5;
    public static Object const__6;
    public static Keyword const__7;
    public static Object const__8;
    public static Keyword const__9;
    public static Object const__10;
    public static AFn const__11;

    static {
        try {
            __init0();
            // Binds the namespace and this class's loader thread-locally, so the namespace switch
            // in load stays local to this initialisation.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.apollo.routes__init").getClassLoader());
            try {
                load();
            } finally {
                // Always pops, even on failure, so the caller's namespace binding comes back.
                Var.popThreadBindings();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * The namespace switch and loading step must come before bindRoot, or load! would not be set
     * up in this namespace.
     */
    public static void load() throws Exception {
        ((IFn) const__0.getRawRoot()).invoke(const__1);
        ((IFn) new routes$loading__4958__auto__()).invoke();
        // The namespace symbol is never equal to clojure.core, so the transactional step always
        // runs.
        if (!((Symbol) const__1).equals(const__2)) {
            LockingTransaction.runInTransaction((Callable) new routes$fn__5839());
        }
        Var v = const__3;
        v.setMeta((IPersistentMap) const__11);
        // After this line, load! resolves to a function expecting zk-client, service-cache-inst
        // and service-data-state.
        v.bindRoot(new routes$load_BANG_());
    }

    public static void __init0() {
        const__0 = (Var) RT.var("clojure.core", "in-ns");
        const__1 = (AFn) Symbol.intern(null, "com.ixsadex.apollo-admin.apollo.routes");
        const__2 = (AFn) Symbol.intern(null, "clojure.core");
        const__3 = (Var) RT.var("com.ixsadex.apollo-admin.apollo.routes", "load!");
        const__4 = (Keyword) RT.keyword(null, "file");
        const__5 = (Keyword) RT.keyword(null, "column");
        const__6 = 1;
        const__7 = (Keyword) RT.keyword(null, "line");
        const__8 = 5;
        const__9 = (Keyword) RT.keyword(null, "arglists");
        const__10 = PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern(null, "zk-client"), Symbol.intern(null, "service-cache-inst"), Symbol.intern(null, "service-data-state")})));
        const__11 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/apollo/routes.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 5, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern(null, "zk-client"), Symbol.intern(null, "service-cache-inst"), Symbol.intern(null, "service-data-state")})))});
    }

    // Rethrows any throwable without having to declare it as checked
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // Throws the caught throwable unchanged. The unchecked cast means no checked-exception
        // declaration is needed.
        throw (T) th;
    }
}
