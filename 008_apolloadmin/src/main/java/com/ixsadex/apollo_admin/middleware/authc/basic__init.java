/*
 * Sets up the Clojure namespace com.ixsadex.apollo-admin.middleware.authc.basic when the JVM
 * initializes this class. The static block fills the static fields through __init0, pushes thread
 * bindings, runs load and pops the bindings again. load switches into the namespace, runs its
 * loading function, and runs one more function object inside an STM transaction. It then gives two
 * vars their metadata and function roots: the private authenticate-user and the public handler.
 * The static fields are the only state shared between the steps, so __init0 must run before load,
 * and the bindings must be in place before load calls in-ns.
 */
package com.ixsadex.apollo_admin.middleware.authc;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IObj;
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
 * Loader class for the Clojure namespace com.ixsadex.apollo-admin.middleware.authc.basic. Its
 * static initializer fills the constants, then runs load(), so the namespace is set up the first
 * time this class is initialized.
 */
public class basic__init {
    /**
     * Holds the clojure.core/in-ns var. load calls the var's root value through getRawRoot, which
     * ignores any thread binding of in-ns itself.
     */
    public static Var const__0;
    /**
     * Holds the namespace symbol, which carries a :doc map as metadata. load passes it to in-ns
     * and also compares it with const__2.
     */
    public static AFn const__1;
    /**
     * Holds the clojure.core symbol, read only by the comparison that decides whether load runs
     * the transaction step.
     */
    public static AFn const__2;
    /**
     * Holds the authenticate-user var. RT.var interns it in __init0, so the var exists before load
     * binds its root; on a repeated load it is the same var as before.
     */
    public static Var const__3;
    /**
     * The keyword here and the keys and values in the following fields up to const__11 repeat
     * entries that const__12 builds on its own; load reads only that map.
     */
    public static Keyword const__4;
    public static Keyword const__5;
    /**
     * Boxed column 1, where the authenticate-user definition starts.
     */
    public static Object const__6;
    public static Keyword const__7;
    public static Object const__8;
    public static Keyword const__9;
    /**
     * Holds one arglist with four parameters: a map destructured for :security, then realm-id,
     * username and password.
     */
    public static Object const__10;
    /**
     * Holds the :private keyword. In const__12 the same key is paired with true, which keeps
     * authenticate-user out of the namespace's public vars.
     */
    public static Keyword const__11;
    public static AFn const__12;
    /**
     * Holds the handler var in this namespace, whose root load sets last.
     */
    public static Var const__13;
    public static Object const__14;
    /**
     * Holds one arglist with a single map parameter, which destructures :security and binds the
     * whole map to context.
     */
    public static Object const__15;
    /**
     * Holds the :doc keyword; the docstring itself is the last value in const__17.
     */
    public static Keyword const__16;
    /**
     * Holds handler's metadata, including its docstring. Unlike const__12 it has no :private key,
     * so handler stays public.
     */
    public static AFn const__17;

    /**
     * Must run while *ns* is thread-bound, as the static block arranges, because in-ns sets that
     * binding and fails without one. Any exception from these steps propagates to the static
     * block.
     */
    public static void load() throws Exception {
        ((IFn) const__0.getRawRoot())
                .invoke(const__1);
        ((IFn)
                (new basic$loading__4958__auto__()))
                .invoke();
        // The namespace symbol differs from clojure.core, so with these constants the transaction
        // step always runs. Symbol equality compares only namespace and name, so the :doc metadata
        // on const__1 plays no part.
        if (!((Symbol) const__1)
                .equals(const__2)) {
            // runInTransaction runs the function object inside a Clojure STM transaction, which
            // may run it more than once if a ref it touches conflicts with another transaction.
            LockingTransaction
                    .runInTransaction(
                            (Callable)
                                    (new basic$fn__6896()));
        }
        // setMeta replaces the var's metadata with this map, to which the runtime adds :name and
        // :ns, so metadata from an earlier load does not survive.
        Var var = const__3;
        var.setMeta(
                (IPersistentMap) const__12);
        // Installs a new function instance each time load runs; code that captured the previous
        // root value keeps using that old instance.
        var.bindRoot(new basic$authenticate_user());
        // Gives handler the same two steps, after authenticate-user, in source order.
        Var var2 = const__13;
        var2.setMeta(
                (IPersistentMap) const__17);
        var2.bindRoot(new basic$handler());
    }

    /**
     * Only assigns the static fields and runs no namespace code. Each RT.var call still finds or
     * creates the named namespace and interns the var as a side effect.
     */
    public static void __init0() {
        const__0 =
                (Var)
                        RT.var(
                                "clojure.core",
                                "in-ns");
        // The :doc entry in this symbol's metadata holds the namespace docstring.
        const__1 =
                (AFn)
                        ((IObj)
                                        Symbol.intern(
                                                null,
                                                "com.ixsadex.apollo-admin.middleware.authc.basic"))
                                .withMeta(
                                        (IPersistentMap)
                                                RT.map(
                                                        new Object[] {
                                                            RT.keyword(
                                                                    null,
                                                                    "doc"),
                                                            "Provides basic-authentication as a middleware handler.\n   This handler is activated when an 'authorization' header\n   is present in the request."
                                                        }));
        const__2 =
                (AFn)
                        Symbol.intern(
                                null,
                                "clojure.core");
        const__3 =
                (Var)
                        RT.var(
                                "com.ixsadex.apollo-admin.middleware.authc.basic",
                                "authenticate-user");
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
                RT.box(15);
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
                                                                "security"))),
                                        Symbol.intern(
                                                null,
                                                "realm-id"),
                                        Symbol.intern(
                                                null,
                                                "username"),
                                        Symbol.intern(
                                                null,
                                                "password"))));
        const__11 =
                (Keyword)
                        RT.keyword(
                                null,
                                "private");
        // RT.map takes alternating keys and values: these ten arguments give five entries
        // (private, file, column, line and arglists).
        const__12 =
                (AFn)
                        RT.map(
                                RT.keyword(
                                        null,
                                        "private"),
                                RT.T,
                                RT.keyword(
                                        null,
                                        "file"),
                                "com/ixsadex/apollo_admin/middleware/authc/basic.clj",
                                RT.keyword(
                                        null,
                                        "column"),
                                RT.box(1),
                                RT.keyword(
                                        null,
                                        "line"),
                                RT.box(15),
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
                                                                                "security"))),
                                                        Symbol.intern(
                                                                null,
                                                                "realm-id"),
                                                        Symbol.intern(
                                                                null,
                                                                "username"),
                                                        Symbol.intern(
                                                                null,
                                                                "password")))));
        const__13 =
                (Var)
                        RT.var(
                                "com.ixsadex.apollo-admin.middleware.authc.basic",
                                "handler");
        const__14 =
                RT.box(20);
        const__15 =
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
                                                                "security")),
                                                RT.keyword(
                                                        null,
                                                        "as"),
                                                Symbol.intern(
                                                        null,
                                                        "context")))));
        const__16 =
                (Keyword)
                        RT.keyword(
                                null,
                                "doc");
        const__17 =
                (AFn)
                        RT.map(
                                RT.keyword(
                                        null,
                                        "file"),
                                "com/ixsadex/apollo_admin/middleware/authc/basic.clj",
                                RT.keyword(
                                        null,
                                        "column"),
                                RT.box(1),
                                RT.keyword(
                                        null,
                                        "line"),
                                RT.box(20),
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
                                                                                "security")),
                                                                RT.keyword(
                                                                        null,
                                                                        "as"),
                                                                Symbol.intern(
                                                                        null,
                                                                        "context"))))),
                                RT.keyword(
                                        null,
                                        "doc"),
                                "Accepts a context map and a handler.\n   Returns a fn which requires request map.\n   When called, the returned function will inspect the request headers\n   for the 'authorization' header. If present, basic auth processing kicks-in.\n   If the credentials are valid, this handler then calls the handler with a modified\n   request map, which includes a :auth map containing authentication info.");
    }

    static {
        // The try also covers __init0, so a failure while filling the fields goes through rethrow
        // as well.
        try {
            __init0();
      // Pushes thread bindings for the current namespace and the loading class loader, so in-ns
      // inside load has a binding to set. Class.forName names this same class; because it is
      // mid-initialization on this thread, the lookup returns the class without running the
      // initializer again.
      clojure.lang.Compiler
          .pushNSandLoader(
              Class.forName(
                  "com.ixsadex.apollo_admin.middleware.authc.basic__init")
                  .getClassLoader());
            try {
                load();
            } finally {
                // Popping in finally removes the binding frame even when load throws. This undoes
                // the namespace switch and leaves the thread's binding stack as it was before.
                Var.popThreadBindings();
            }
        } catch (Throwable throwable) {
            // The throwable leaves the static initializer unchanged. The JVM wraps any non-Error
            // throwable in ExceptionInInitializerError and marks the class as failed, so later
            // uses of the class throw NoClassDefFoundError.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable>
                    RuntimeException
            rethrow(Throwable throwable)
                    throws T {
        // The cast to T is unchecked and erased, so nothing is checked at run time and the same
        // object is thrown. The method never returns normally, which is why the caller can write
        // throw rethrow(...).
        throw (T) throwable;
    }
}
