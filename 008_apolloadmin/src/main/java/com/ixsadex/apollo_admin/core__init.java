/*
 * Loads the core namespace when this class is initialised and defines its vars. __init0 fills the
 * constants, the static block pushes namespace and loader bindings, runs load, and pops them in a
 * finally block. load switches to the namespace with in-ns and runs two setup functions. It then
 * calls disable-unload! from tools.namespace and gives the context and handler vars declared-only
 * metadata without a value. Last it binds init!, start!, stop!, init-and-start! and restart! to
 * function objects. Every step reads constants that __init0 must already have set.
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
 * Static holder for the com.ixsadex.apollo-admin.core namespace; same ordering rule: constants
 * first, then namespace bindings, then load.
 */
public class core__init {
    public static Var const__0;
    public static AFn const__1;
    public static AFn const__2;
    public static Var const__3;
    public static Var const__4;
    public static Keyword const__5;
    public static Keyword const__6;
    public static Object const__7;
    public static Keyword const__8;
    public static Object const__9;
    public static Keyword const__10;
    public static AFn const__11;
    public static Var const__12;
    public static Object const__13;
    public static AFn const__14;
    public static Var const__15;
    public static Object const__16;
    public static Keyword const__17;
    public static Object const__18;
    public static Keyword const__19;
    public static AFn const__20;
    public static Var const__21;
    public static Object const__22;
    public static Object const__23;
    public static AFn const__24;
    public static Var const__25;
    public static Object const__26;
    public static Object const__27;
    public static AFn const__28;
    public static Var const__29;
    public static Object const__30;
    public static Object const__31;
    public static AFn const__32;
    public static Var const__33;
    public static Object const__34;
    public static Object const__35;
    public static AFn const__36;

    // Loading this class loads the namespace
    static {
        try {
            __init0();
            // Pushing the namespace and this class's loader as thread bindings must come after
            // __init0 and before load; the finally block pops them even when load fails.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.core__init").getClassLoader());
            try {
                load();
            } finally {
                Var.popThreadBindings();
            }
        } catch(Throwable t) {
            // Static initialisers cannot throw checked exceptions, so any failure is rethrown
            // unchanged and surfaces wrapped in ExceptionInInitializerError unless it is an Error;
            // the throw keyword only ends the block, since sneakyThrow never returns.
            throw sneakyThrow(t);
        }
    }

    public static void load() throws Exception {
        ((IFn)const__0.getRawRoot()).invoke(const__1);
        ((IFn)(new core$loading__4958__auto__())).invoke();
        // Symbol equality ignores the doc metadata on const__1, so only the name decides whether
        // this namespace is clojure.core.
        if(!(((Symbol)const__1).equals(const__2)))
          LockingTransaction.runInTransaction((Callable)(new core$fn__7845()));
        ((IFn)const__3.getRawRoot()).invoke();
        {
          Var v = const__4;
          // context and handler get metadata only, with :declared true and no bindRoot, so they
          // remain unbound after load until other code gives them a value.
          v.setMeta((IPersistentMap)const__11);
        }
        {
          Var v = const__12;
          v.setMeta((IPersistentMap)const__14);
        }
        {
          Var v = const__15;
          v.setMeta((IPersistentMap)const__20);
          v.bindRoot(new core$init_BANG_());
        }
        {
          Var v = const__21;
          v.setMeta((IPersistentMap)const__24);
          v.bindRoot(new core$start_BANG_());
        }
        {
          Var v = const__25;
          v.setMeta((IPersistentMap)const__28);
          // stop! is bound in the same way as start!, with its own zero-argument arity and doc
          // string from const__28.
          v.bindRoot(new core$stop_BANG_());
        }
        {
          Var v = const__29;
          v.setMeta((IPersistentMap)const__32);
          // init-and-start! also takes no arguments; its doc in const__32 says it initialises the
          // context and then starts the components.
          v.bindRoot(new core$init_and_start_BANG_());
        }
        {
          Var v = const__33;
          v.setMeta((IPersistentMap)const__36);
          v.bindRoot(new core$restart_BANG_());
        }
    }
    /**
     * RT.var finds or creates every var named here, both in this namespace and in
     * clojure.tools.namespace.repl, and RT.map reads its array as alternating keys and values.
     */
    public static void __init0() {
        const__0 = (Var)(RT.var("clojure.core", "in-ns"));
        // The namespace doc string is attached to the symbol with withMeta, which returns a new
        // symbol with the map rather than altering the interned one.
        const__1 = (AFn)(((IObj)(Symbol.intern(null,"com.ixsadex.apollo-admin.core"))).withMeta((IPersistentMap)(RT.map(new Object[] { RT.keyword(null, "doc"),"The main web related setup code" }))));
        const__2 = (AFn)(Symbol.intern(null,"clojure.core"));
        // This var belongs to another namespace; load calls its root, so that namespace must have
        // bound it before this point, since an unbound root cannot be invoked.
        const__3 = (Var)(RT.var("clojure.tools.namespace.repl","disable-unload!"));
        const__4 = (Var)(RT.var("com.ixsadex.apollo-admin.core","context"));
        const__5 = (Keyword)(RT.keyword(null, "file"));
        const__6 = (Keyword)(RT.keyword(null, "column"));
        const__7 = 1;
        const__8 = (Keyword)(RT.keyword(null, "line"));
        const__9 = 15;
        const__10 = (Keyword)(RT.keyword(null, "declared"));
        // Both declared vars share this shape: file, column 1, a line and :declared true, with no
        // arglists because no function value is attached.
        const__11 = (AFn)(RT.map(new Object[] { RT.keyword(null, "file"),"com/ixsadex/apollo_admin/core.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),15,RT.keyword(null, "declared"),Boolean.TRUE }));
        const__12 = (Var)(RT.var("com.ixsadex.apollo-admin.core","handler"));
        const__13 = 18;
        const__14 = (AFn)(RT.map(new Object[] { RT.keyword(null, "file"),"com/ixsadex/apollo_admin/core.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),18,RT.keyword(null, "declared"),Boolean.TRUE }));
        const__15 = (Var)(RT.var("com.ixsadex.apollo-admin.core","init!"));
        const__16 = 20;
        const__17 = (Keyword)(RT.keyword(null, "arglists"));
        const__18 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] {  }) }));
        const__19 = (Keyword)(RT.keyword(null, "doc"));
        const__20 = (AFn)(RT.map(new Object[] { RT.keyword(null, "file"),"com/ixsadex/apollo_admin/core.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),20,RT.keyword(null, "arglists"),PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] {  }) })),RT.keyword(null, "doc"),"Creates the context (system)" }));
        const__21 = (Var)(RT.var("com.ixsadex.apollo-admin.core","start!"));
        const__22 = 27;
        const__23 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] {  }) }));
        const__24 = (AFn)(RT.map(new Object[] { RT.keyword(null, "file"),"com/ixsadex/apollo_admin/core.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),27,RT.keyword(null, "arglists"),PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] {  }) })),RT.keyword(null, "doc"),"Starts the system and sets the handler" }));
        const__25 = (Var)(RT.var("com.ixsadex.apollo-admin.core","stop!"));
        const__26 = 37;
        const__27 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] {  }) }));
        const__28 = (AFn)(RT.map(new Object[] { RT.keyword(null, "file"),"com/ixsadex/apollo_admin/core.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),37,RT.keyword(null, "arglists"),PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] {  }) })),RT.keyword(null, "doc"),"Used to stop the system and remove the handler" }));
        const__29 = (Var)(RT.var("com.ixsadex.apollo-admin.core","init-and-start!"));
        const__30 = 49;
        const__31 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] {  }) }));
        const__32 = (AFn)(RT.map(new Object[] { RT.keyword(null, "file"),"com/ixsadex/apollo_admin/core.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),49,RT.keyword(null, "arglists"),PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] {  }) })),RT.keyword(null, "doc"),"Initializes the System (context) then starts the components." }));
        const__33 = (Var)(RT.var("com.ixsadex.apollo-admin.core","restart!"));
        const__34 = 56;
        const__35 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] {  }) }));
        const__36 = (AFn)(RT.map(new Object[] { RT.keyword(null, "file"),"com/ixsadex/apollo_admin/core.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),56,RT.keyword(null, "arglists"),PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] {  }) })) }));
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
