/*
 * Loads the context namespace when this class is initialised and defines its one var, new-context.
 * __init0 fills the constants, the static block pushes namespace and loader bindings around load,
 * and the finally block pops them whether load succeeds or throws. load switches to the namespace
 * with in-ns, runs two setup functions, then attaches metadata to new-context and binds its root
 * to a function object.
 */
package com.ixsadex.apollo_admin;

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
 * Static holder for the com.ixsadex.apollo-admin.context namespace; __init0 must fill the
 * constants before load uses them.
 */
public class context__init {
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
    public static Keyword const__11;
    public static AFn const__12;

    // Loading this class loads the namespace
    static {
        try {
            __init0();
            // The namespace and this class's loader are pushed as thread bindings that load relies
            // on; the finally block below must pop them or they stay on the thread.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.context__init").getClassLoader());
            try {
                load();
            } finally {
                Var.popThreadBindings();
            }
        } catch(Throwable t) {
            // Checked exceptions cannot leave a static initialiser directly, so they are rethrown
            // unchanged here and reach the caller wrapped in ExceptionInInitializerError unless
            // they are Errors.
            throw sneakyThrow(t);
        }
    }

    public static void load() throws Exception {
        ((IFn)const__0.getRawRoot()).invoke(const__1);
        ((IFn)(new context$loading__4958__auto__())).invoke();
        // const__1 carries doc metadata, but Symbol equality ignores metadata, so only the name is
        // compared against clojure.core.
        if(!(((Symbol)const__1).equals(const__2)))
          LockingTransaction.runInTransaction((Callable)(new context$fn__7839()));
        {
          Var v = const__3;
          v.setMeta((IPersistentMap)const__12);
          v.bindRoot(new context$new_context());
        }
    }
    public static void __init0() {
        const__0 = (Var)(RT.var("clojure.core", "in-ns"));
        // The namespace doc string travels as metadata on the symbol passed to in-ns; withMeta
        // returns a new symbol carrying that map rather than changing the interned one.
        const__1 = (AFn)(((IObj)(Symbol.intern(null,"com.ixsadex.apollo-admin.context"))).withMeta((IPersistentMap)(RT.map(new Object[] { RT.keyword(null, "doc"),"This ns manages contexts for the app to run with.\n  A context holds instances of services/records/fns used by the app.\n\n  The main goal is for abstracting well-known app\n  services/interfaces for easy dependency injection, and as a\n  bonus, simpler testing.\n\n  For example, it is possible to use different implementations of\n  protocols defined here in the test code. This means little to no mocking\n  will be required." }))));
        const__2 = (AFn)(Symbol.intern(null,"clojure.core"));
        const__3 = (Var)(RT.var("com.ixsadex.apollo-admin.context","new-context"));
        const__4 = (Keyword)(RT.keyword(null, "file"));
        const__5 = (Keyword)(RT.keyword(null, "column"));
        const__6 = 1;
        const__7 = (Keyword)(RT.keyword(null, "line"));
        const__8 = 27;
        const__9 = (Keyword)(RT.keyword(null, "arglists"));
        const__10 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] {  }) }));
        const__11 = (Keyword)(RT.keyword(null, "doc"));
        const__12 = (AFn)(RT.map(new Object[] { RT.keyword(null, "file"),"com/ixsadex/apollo_admin/context.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),27,RT.keyword(null, "arglists"),PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] {  }) })),RT.keyword(null, "doc"),"Returns a new context map.\n  `opts` is a mapping of resources required by the services" }));
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
