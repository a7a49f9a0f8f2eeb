/*
 * Sets up the namespace com.ixsadex.apollo-admin.middleware.authc.spnego when the class
 * initializes, in the same order as the other loaders: __init0 fills the static fields, thread
 * bindings are pushed, load runs, and the bindings are popped. load enters the namespace, runs its
 * loading function and a transaction step, then gives the single var wrap-spnego its metadata and
 * a function root.
 */
package com.ixsadex.apollo_admin.middleware.authc;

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
 * Loader class for the namespace com.ixsadex.apollo-admin.middleware.authc.spnego. The static
 * initializer fills the constants and then runs load().
 */
public class spnego__init {
    public static Var const__0;
    /**
     * Holds the namespace symbol. It has no metadata attached, so in-ns receives a plain symbol.
     */
    public static AFn const__1;
    public static AFn const__2;
    /**
     * Holds wrap-spnego, the only var whose root load sets.
     */
    public static Var const__3;
    public static Keyword const__4;
    public static Keyword const__5;
    public static Object const__6;
    public static Keyword const__7;
    public static Object const__8;
    public static Keyword const__9;
    /**
     * Holds one arglist: a single map destructured for :db and :security.
     */
    public static Object const__10;
    public static AFn const__11;

    /**
     * Needs *ns* thread-bound, because in-ns sets it; the static block pushes that binding before
     * calling this method.
     */
    public static void load() throws Exception {
        ((IFn) const__0.getRawRoot())
                .invoke(const__1);
        ((IFn)
                (new spnego$loading__4958__auto__()))
                .invoke();
        // True for these two constant symbols, so the transaction step always runs before
        // wrap-spnego is bound.
        if (!((Symbol) const__1)
                .equals(const__2)) {
            LockingTransaction
                    .runInTransaction(
                            (Callable)
                                    (new spnego$fn__6911()));
        }
        // setMeta replaces the metadata as a whole before the new function instance becomes the
        // root; a caller holding the old root keeps it.
        Var var = const__3;
        var.setMeta(
                (IPersistentMap) const__11);
        var.bindRoot(new spnego$wrap_spnego());
    }

    /**
     * RT.var calls here find or create the namespace and intern the var, so the var exists before
     * load binds it.
     */
    public static void __init0() {
        const__0 =
                (Var)
                        RT.var(
                                "clojure.core",
                                "in-ns");
        const__1 =
                (AFn)
                        Symbol.intern(
                                null,
                                "com.ixsadex.apollo-admin.middleware.authc.spnego");
        const__2 =
                (AFn)
                        Symbol.intern(
                                null,
                                "clojure.core");
        const__3 =
                (Var)
                        RT.var(
                                "com.ixsadex.apollo-admin.middleware.authc.spnego",
                                "wrap-spnego");
        const__4 =
                (Keyword)
                        RT.keyword(
                                null,
                                "file");
        const__5 =
                (Keyword)
                        RT.keyword(
                                null,
                                "column");
        const__6 =
                RT.box(1);
        const__7 =
                (Keyword)
                        RT.keyword(
                                null,
                                "line");
        const__8 =
                RT.box(7);
        const__9 =
                (Keyword)
                        RT.keyword(
                                null,
                                "arglists");
        const__10 =
                PersistentList.create(
                        Arrays.asList(
                                RT.vector(
                                        RT.map(
                                                RT.keyword(
                                                        null,
                                                        "keys"),
                                                RT.vector(
                                                        Symbol.intern(
                                                                null,
                                                                "db"),
                                                        Symbol.intern(
                                                                null,
                                                                "security"))))));
        const__11 =
                (AFn)
                        RT.map(
                                RT.keyword(
                                        null,
                                        "file"),
                                "com/ixsadex/apollo_admin/middleware/authc/spnego.clj",
                                RT.keyword(
                                        null,
                                        "column"),
                                RT.box(1),
                                RT.keyword(
                                        null,
                                        "line"),
                                RT.box(7),
                                RT.keyword(
                                        null,
                                        "arglists"),
                                PersistentList.create(
                                        Arrays.asList(
                                                RT.vector(
                                                        RT.map(
                                                                RT.keyword(
                                                                        null,
                                                                        "keys"),
                                                                RT.vector(
                                                                        Symbol.intern(
                                                                                null,
                                                                                "db"),
                                                                        Symbol.intern(
                                                                                null,
                                                                                "security")))))));
    }

    static {
        try {
            __init0();
      // The binding has to surround load, because in-ns inside load sets *ns*. Looking up this
      // class by name during its own initialization returns it without starting initialization
      // again.
      clojure.lang.Compiler
          .pushNSandLoader(
              Class.forName(
                  "com.ixsadex.apollo_admin.middleware.authc.spnego__init")
                  .getClassLoader());
            try {
                load();
            } finally {
                // Pops in finally, so a failing load still restores the thread's bindings.
                Var.popThreadBindings();
            }
        } catch (Throwable throwable) {
            // Sends any failure out of the initializer, including one from __init0, which makes
            // this class's initialization fail.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable>
                    RuntimeException
            rethrow(Throwable throwable)
                    throws T {
        // Never returns: the erased cast throws the same object, whether it is checked or not.
        throw (T) throwable;
    }
}
