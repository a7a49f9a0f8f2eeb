/*
 * Loads the listener namespace when the class is initialised. The static block fills the constant
 * fields and binds the current namespace and the class loader. It then runs load, which switches
 * to the namespace, runs its ns form, records it as loaded and binds the two lifecycle vars to
 * their function objects. __init0 must run before load, because load reads every field it sets.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.LockingTransaction;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Loader class for com.ixsadex.apollo-admin.listener, the namespace behind the gen-class context
 * listener: -contextInitialized starts the app and gives the servlet the ring handler,
 * -contextDestroyed stops the app.
 */
public class listener__init {
    /**
     * Set once by __init0: const__0 is in-ns, const__1 and const__2 are the symbols of this
     * namespace and clojure.core, const__3 and const__5 are the lifecycle vars, and const__4 and
     * const__6 are their metadata maps.
     */
    public static Var const__0;
    public static AFn const__1;
    public static AFn const__2;
    public static Var const__3;
    public static AFn const__4;
    public static Var const__5;
    public static AFn const__6;

    static {
        try {
            __init0();
            // Pushes thread bindings for the current namespace and the loader, so that in-ns and
            // the vars defined in load resolve through this class's loader; the inner finally pops
            // that frame.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.listener__init").getClassLoader());
            try {
                load();
            } finally {
                Var.popThreadBindings();
            }
        } catch (Throwable t) {
            // rethrow lets any Throwable, checked ones included, leave the initializer without
            // being declared or wrapped here.
            throw rethrow(t);
        }
    }

    public static void load() throws Exception {
        ((IFn) const__0.getRawRoot()).invoke(const__1);
        ((IFn) new listener$loading__4958__auto__()).invoke();
        // Symbols compare by namespace and name, so registration is skipped only when the
        // namespace loaded is clojure.core itself; the commute inside the callable needs the
        // transaction that runInTransaction provides.
        if (!((Symbol) const__1).equals(const__2)) {
            LockingTransaction.runInTransaction((Callable) new listener$fn__7877());
        }
        Var contextInitialized = const__3;
        contextInitialized.setMeta((IPersistentMap) const__4);
        // Binding the root makes this function object the var's value; the metadata is set first,
        // so the var carries it once bound.
        contextInitialized.bindRoot(new listener$_contextInitialized());
        Var contextDestroyed = const__5;
        contextDestroyed.setMeta((IPersistentMap) const__6);
        contextDestroyed.bindRoot(new listener$_contextDestroyed());
    }

    public static void __init0() {
        const__0 = (Var) RT.var("clojure.core", "in-ns");
        const__1 = (AFn) Symbol.intern(null, "com.ixsadex.apollo-admin.listener");
        const__2 = (AFn) Symbol.intern(null, "clojure.core");
        const__3 = (Var) RT.var("com.ixsadex.apollo-admin.listener", "-contextInitialized");
        const__4 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/listener.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 8,
                RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "this"), Symbol.intern(null, "event") }) })) });
        const__5 = (Var) RT.var("com.ixsadex.apollo-admin.listener", "-contextDestroyed");
        const__6 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/listener.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 13,
                RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "this"), Symbol.intern(null, "event") }) })) });
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast to T is unchecked and erased at runtime, so t is thrown as it is while Java
        // accepts the method without a throws clause for its real type.
        throw (T) t;
    }
}
