/*
 * Loads the Clojure namespace com.ixsadex.apollo-admin.controllers.status when this class is
 * initialized. The static block calls __init0 to fill the constant fields, pushes namespace and
 * class-loader bindings, runs load, and then pops the bindings. load switches into the namespace
 * and runs its loading function. It then gives get-enabled-realms, start-repl-server! and
 * stop-repl-server! their metadata maps and function objects, so it depends on __init0 having run
 * first.
 */
package com.ixsadex.apollo_admin.controllers;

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

public class status__init {
    /**
     * Var for clojure.core/in-ns, looked up once so load can call its root function directly.
     */
    public static Var const__0;
    /**
     * Namespace symbol carrying a :doc metadata map; load compares it with the clojure.core symbol
     * in const__2.
     */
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
    public static Keyword const__11;
    public static AFn const__12;
    /**
     * const__13 to const__16 and const__17 to const__20 follow the same pattern for
     * start-repl-server! and stop-repl-server!: the var, its line, its arglist and its metadata
     * map.
     */
    public static Var const__13;
    public static Object const__14;
    public static Object const__15;
    public static AFn const__16;
    public static Var const__17;
    public static Object const__18;
    public static Object const__19;
    public static AFn const__20;
    
    public status__init() {
        super();
    }
    
    /**
     * Must run with *ns* thread-bound, because in-ns changes that binding; the static block pushes
     * it before calling here.
     */
    public static void load() throws Exception {
        ((IFn)status__init.const__0.getRawRoot()).invoke((Object)status__init.const__1);
        ((IFn)(Object)new status$loading__4958__auto__()).invoke();
        // Symbol.equals compares namespace and name but not metadata, so the doc map does not
        // affect the test; the two names differ, so the transaction always runs.
        if (!((Symbol)(Object)status__init.const__1).equals(status__init.const__2)) {
            // status$fn__4635 runs as a Callable inside an STM transaction, so any ref changes it
            // makes commit together or not at all.
            LockingTransaction.runInTransaction((Callable)(Object)new status$fn__4635());
        }
        // The var receives its metadata map first and its function object second.
        status__init.const__3.setMeta((IPersistentMap)status__init.const__12);
        status__init.const__3.bindRoot(new status$get_enabled_realms());
        ((IFn)(Object)new status$fn__4640()).invoke();
        status__init.const__13.setMeta((IPersistentMap)status__init.const__16);
        // Per its arglist, start-repl-server! takes a map and binds its :repl-server value to rs,
        // ignoring the second argument; stop-repl-server! takes the same shape.
        status__init.const__13.bindRoot(new status$start_repl_server_BANG_());
        status__init.const__17.setMeta((IPersistentMap)status__init.const__20);
        status__init.const__17.bindRoot(new status$stop_repl_server_BANG_());
    }
    
    public static void __init0() {
        status__init.const__0 = (Var)RT.var("clojure.core", "in-ns");
        status__init.const__1 = (AFn)((IObj)Symbol.intern(null, "com.ixsadex.apollo-admin.controllers.status")).withMeta((IPersistentMap)RT.map(new Object[] { RT.keyword(null, "doc"), "A simple health-check endpoint.\n  Gives a status map containing:\n\n  :ok - boolean indicating whether the proxy should accept requests or not\n  :status - map of various services and their health statuses (boolean)\n  :start-time - the time this code was first loaded\n  :init-meta - a map containing information about the setup result\n  :enabled-realms - an array of realm-configs that are enabled - used for logins\n  :version - the version of the app from version/get-version-string" }));
        status__init.const__2 = (AFn)(Object)Symbol.intern(null, "clojure.core");
        status__init.const__3 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.status", "get-enabled-realms");
        status__init.const__4 = (Keyword)RT.keyword(null, "file");
        status__init.const__5 = (Keyword)RT.keyword(null, "column");
        status__init.const__6 = (Object)Integer.valueOf(1);
        status__init.const__7 = (Keyword)RT.keyword(null, "line");
        status__init.const__8 = (Object)Integer.valueOf(27);
        status__init.const__9 = (Keyword)RT.keyword(null, "arglists");
        status__init.const__10 = (Object)PersistentList.create(Arrays.asList(RT.vector(new Object[] { Symbol.intern(null, "db") })));
        status__init.const__11 = (Keyword)RT.keyword(null, "private");
        status__init.const__12 = (AFn)RT.map(new Object[] { RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "file"), "com/ixsadex/apollo_admin/controllers/status.clj", RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "line"), Integer.valueOf(27), RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[] { Symbol.intern(null, "db") }))) });
        status__init.const__13 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.status", "start-repl-server!");
        status__init.const__14 = (Object)Integer.valueOf(59);
        status__init.const__15 = (Object)PersistentList.create(Arrays.asList(RT.vector(new Object[] { RT.map(new Object[] { Symbol.intern(null, "rs"), RT.keyword(null, "repl-server") }), Symbol.intern(null, "_") })));
        status__init.const__16 = (AFn)RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/controllers/status.clj", RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "line"), Integer.valueOf(59), RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[] { RT.map(new Object[] { Symbol.intern(null, "rs"), RT.keyword(null, "repl-server") }), Symbol.intern(null, "_") }))) });
        status__init.const__17 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.status", "stop-repl-server!");
        status__init.const__18 = (Object)Integer.valueOf(66);
        status__init.const__19 = (Object)PersistentList.create(Arrays.asList(RT.vector(new Object[] { RT.map(new Object[] { Symbol.intern(null, "rs"), RT.keyword(null, "repl-server") }), Symbol.intern(null, "_") })));
        status__init.const__20 = (AFn)RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/controllers/status.clj", RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "line"), Integer.valueOf(66), RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[] { RT.map(new Object[] { Symbol.intern(null, "rs"), RT.keyword(null, "repl-server") }), Symbol.intern(null, "_") }))) });
    }
    
    static {
        try {
            __init0();
            // Class.forName on this class's own name yields this class, whose loader is then
            // pushed as the loader binding.
            final ClassLoader classLoader = Class.forName("com.ixsadex.apollo_admin.controllers.status__init").getClassLoader();
            clojure.lang.Compiler.pushNSandLoader(classLoader);
            try {
                load();
            }
            finally {
                // Pops the bindings even when load throws, so the initializing thread is not left
                // bound to this namespace.
                Var.popThreadBindings();
            }
        }
        catch (Throwable t) {
            // The JVM reports any non-Error throwable escaping a static initializer as
            // ExceptionInInitializerError, and the class then stays unusable.
            throw sneakyThrow(t);
        }
    }
    
    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable ex) throws T {
        throw (T)ex;
    }
}
