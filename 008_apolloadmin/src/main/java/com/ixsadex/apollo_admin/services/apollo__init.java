/*
 * Loads the Clojure apollo service namespace. The static initializer fills the fields through
 * __init0, pushes thread bindings tied to this class's loader, runs load, and pops those bindings
 * even if load fails. load switches into the namespace, runs its setup function objects, and then
 * installs create, which takes a single zk-connect argument.
 */
package com.ixsadex.apollo_admin.services;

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
 * Loads the Clojure namespace com.ixsadex.apollo-admin.services.apollo when this class is
 * initialized; every public static field is filled in by __init0 before load reads it.
 */
public class apollo__init {
    public static Var inNs;
    public static AFn nsSymbol;
    public static AFn clojureCoreSymbol;
    public static Var create;
    public static Keyword fileKey;
    public static Keyword columnKey;
    public static Object columnValue;
    public static Keyword lineKey;
    public static Object lineValue;
    public static Keyword arglistsKey;
    public static Object arglists;
    public static AFn createMeta;

    static {
        try {
            __init0();
            // Pushes thread bindings that include *ns*, so the in-ns call inside load can change
            // the current namespace for this thread only; the finally block undoes the push.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.services.apollo__init").getClassLoader());
            try {
                load();
            } finally {
                Var.popThreadBindings();
            }
        } catch (Throwable t) {
            // A failure that is not an Error reaches the first user of this class wrapped by the
            // JVM in ExceptionInInitializerError.
            throw rethrow(t);
        }
    }

    public static void load() throws Exception {
        ((IFn) inNs.getRawRoot()).invoke(nsSymbol);
        (new apollo$loading__4958__auto__()).invoke();
        // The names set in __init0 always differ, so this transaction runs on every load.
        if (!((Symbol) nsSymbol).equals(clojureCoreSymbol)) {
            LockingTransaction.runInTransaction((Callable) new apollo$fn__5844());
        }
        (new apollo$fn__5847()).invoke();
        Var createVar = create;
        createVar.setMeta((IPersistentMap) createMeta);
        createVar.bindRoot(new apollo$create());
    }

    public static void __init0() {
        inNs = (Var) RT.var("clojure.core", "in-ns");
        nsSymbol = (AFn) Symbol.intern(null, "com.ixsadex.apollo-admin.services.apollo");
        clojureCoreSymbol = (AFn) Symbol.intern(null, "clojure.core");
        create = (Var) RT.var("com.ixsadex.apollo-admin.services.apollo", "create");
        fileKey = (Keyword) RT.keyword(null, "file");
        columnKey = (Keyword) RT.keyword(null, "column");
        columnValue = 1;
        lineKey = (Keyword) RT.keyword(null, "line");
        lineValue = 42;
        arglistsKey = (Keyword) RT.keyword(null, "arglists");
        arglists = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "zk-connect")})}));
        createMeta = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/services/apollo.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 42, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "zk-connect")})}))});
    }

    /**
     * The unchecked cast to the inferred type parameter lets a checked Throwable pass through
     * undeclared and unwrapped. The RuntimeException return type only lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
