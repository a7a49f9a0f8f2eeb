/*
 * Loads a Clojure namespace into the runtime as a side effect of initialising this class, then
 * defines the namespace's vars. The static block fills every constant through __init0, pushes
 * namespace and loader bindings, runs load, and pops those bindings even when load throws. load
 * switches the current namespace with in-ns and runs two setup functions. For each var it then
 * attaches a metadata map and binds the root, to a function object in most cases and to a plain
 * string for service-version. The const fields are state shared between __init0 and load, so they
 * must hold values before load reads any of them.
 */
package com.ixsadex.apollo_admin;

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
 * Static holder for the com.ixsadex.apollo-admin.apollo namespace. The constants are filled by
 * __init0 before load reads them, so the static block must keep that order.
 */
public class apollo__init {
    /**
     * The in-ns var from clojure.core; load calls its root value with const__1 to make this
     * namespace current before anything is defined in it.
     */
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
    public static Var const__12;
    public static Object const__13;
    public static AFn const__14;
    public static Var const__15;
    public static Object const__16;
    public static Object const__17;
    public static AFn const__18;
    public static Var const__19;
    public static Object const__20;
    public static Object const__21;
    public static AFn const__22;
    public static Var const__23;
    public static Object const__24;
    public static Object const__25;
    public static Keyword const__26;
    public static AFn const__27;
    public static Var const__28;
    public static Object const__29;
    public static Object const__30;
    public static AFn const__31;
    public static Var const__32;
    public static Object const__33;
    public static Object const__34;
    public static AFn const__35;

    // Loading this class loads the namespace
    static {
        // The order here matters: the constants must exist before load dereferences them, and the
        // bindings pushed next must be in place while load runs.
        try {
            __init0();
            // Class.forName on this class inside its own static initialiser returns at once on the
            // same thread, so its loader can be pushed together with the namespace as thread
            // bindings; the finally block pops them so they are not left on the calling thread
            // when loading ends or fails.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.apollo__init").getClassLoader());
            try {
                load();
            } finally {
                Var.popThreadBindings();
            }
        } catch(Throwable t) {
            // A static initialiser cannot throw checked exceptions, so any Throwable from __init0
            // or load is rethrown unchanged; the JVM then reports it wrapped in
            // ExceptionInInitializerError unless it is an Error. The outer throw is never reached,
            // since sneakyThrow always throws.
            throw sneakyThrow(t);
        }
    }

    /**
     * Each var block sets the metadata first and binds the root second, so by the time a var holds
     * its value it also carries its file, column, line and arglists.
     */
    public static void load() throws Exception {
        ((IFn)const__0.getRawRoot()).invoke(const__1);
        ((IFn)(new apollo$loading__4958__auto__())).invoke();
        // Symbol equality compares only namespace and name, so this branch is skipped solely when
        // the namespace is clojure.core itself; otherwise apollo$fn__3583 runs inside
        // LockingTransaction.runInTransaction, so any refs it changes are committed together.
        if(!(((Symbol)const__1).equals(const__2)))
          LockingTransaction.runInTransaction((Callable)(new apollo$fn__3583()));
        {
          Var v = const__3;
          v.setMeta((IPersistentMap)const__11);
          v.bindRoot(new apollo$on_availability_change());
        }
        {
          Var v = const__12;
          v.setMeta((IPersistentMap)const__14);
          // The root here is the string "v1" rather than a function, and const__14 has no arglists
          // entry, only file, column and line.
          v.bindRoot("v1");
        }
        {
          Var v = const__15;
          v.setMeta((IPersistentMap)const__18);
          // const__18 records one arity taking a single zk-client argument.
          v.bindRoot(new apollo$create_and_init_service_cache());
        }
        {
          Var v = const__19;
          v.setMeta((IPersistentMap)const__22);
          v.bindRoot(new apollo$service_name_path());
        }
        {
          Var v = const__23;
          // const__27 adds :private true to the usual entries, so this var is left out of the
          // namespace's public mappings; its one arity takes service-cache, service-name,
          // service-version, base-api-uri-re and method.
          v.setMeta((IPersistentMap)const__27);
          v.bindRoot(new apollo$get_service_methods_mapper());
        }
        {
          Var v = const__28;
          v.setMeta((IPersistentMap)const__31);
          v.bindRoot(new apollo$get_service_methods());
        }
        {
          Var v = const__32;
          v.setMeta((IPersistentMap)const__35);
          // const__35 records one arity of four arguments: service-methods-seq, service-name,
          // service-method and request-method.
          v.bindRoot(new apollo$find_service_method());
        }
    }
    /**
     * RT.var finds or creates each named var, so every var exists before load binds it; RT.map
     * reads its array as alternating keys and values, and each metadata map repeats inline the
     * same keyword and number constants that are also stored separately, such as const__11
     * rebuilding const__4 through const__10.
     */
    public static void __init0() {
        const__0 = (Var)(RT.var("clojure.core", "in-ns"));
        const__1 = (AFn)(Symbol.intern(null,"com.ixsadex.apollo-admin.apollo"));
        const__2 = (AFn)(Symbol.intern(null,"clojure.core"));
        const__3 = (Var)(RT.var("com.ixsadex.apollo-admin.apollo","on-availability-change"));
        const__4 = (Keyword)(RT.keyword(null, "file"));
        const__5 = (Keyword)(RT.keyword(null, "column"));
        const__6 = 1;
        const__7 = (Keyword)(RT.keyword(null, "line"));
        const__8 = 12;
        const__9 = (Keyword)(RT.keyword(null, "arglists"));
        // An arglists value is a list with one vector per arity; this list holds one vector, so
        // there is one arity of three parameters.
        const__10 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null,"service-cache"),Symbol.intern(null,"available-fn"),Symbol.intern(null,"unavailable-fn") }) }));
        const__11 = (AFn)(RT.map(new Object[] { RT.keyword(null, "file"),"com/ixsadex/apollo_admin/apollo.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),12,RT.keyword(null, "arglists"),PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null,"service-cache"),Symbol.intern(null,"available-fn"),Symbol.intern(null,"unavailable-fn") }) })) }));
        const__12 = (Var)(RT.var("com.ixsadex.apollo-admin.apollo","service-version"));
        const__13 = 25;
        const__14 = (AFn)(RT.map(new Object[] { RT.keyword(null, "file"),"com/ixsadex/apollo_admin/apollo.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),25 }));
        const__15 = (Var)(RT.var("com.ixsadex.apollo-admin.apollo","create-and-init-service-cache"));
        const__16 = 27;
        const__17 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null,"zk-client") }) }));
        const__18 = (AFn)(RT.map(new Object[] { RT.keyword(null, "file"),"com/ixsadex/apollo_admin/apollo.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),27,RT.keyword(null, "arglists"),PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null,"zk-client") }) })) }));
        const__19 = (Var)(RT.var("com.ixsadex.apollo-admin.apollo","service-name-path"));
        const__20 = 35;
        const__21 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null,"service-name") }) }));
        const__22 = (AFn)(RT.map(new Object[] { RT.keyword(null, "file"),"com/ixsadex/apollo_admin/apollo.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),35,RT.keyword(null, "arglists"),PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null,"service-name") }) })) }));
        const__23 = (Var)(RT.var("com.ixsadex.apollo-admin.apollo","get-service-methods-mapper"));
        const__24 = 44;
        const__25 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null,"service-cache"),Symbol.intern(null,"service-name"),Symbol.intern(null,"service-version"),Symbol.intern(null,"base-api-uri-re"),Symbol.intern(null,"method") }) }));
        const__26 = (Keyword)(RT.keyword(null, "private"));
        const__27 = (AFn)(RT.map(new Object[] { RT.keyword(null, "private"),Boolean.TRUE,RT.keyword(null, "file"),"com/ixsadex/apollo_admin/apollo.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),44,RT.keyword(null, "arglists"),PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null,"service-cache"),Symbol.intern(null,"service-name"),Symbol.intern(null,"service-version"),Symbol.intern(null,"base-api-uri-re"),Symbol.intern(null,"method") }) })) }));
        const__28 = (Var)(RT.var("com.ixsadex.apollo-admin.apollo","get-service-methods"));
        const__29 = 72;
        const__30 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null,"service-cache") }) }));
        const__31 = (AFn)(RT.map(new Object[] { RT.keyword(null, "file"),"com/ixsadex/apollo_admin/apollo.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),72,RT.keyword(null, "arglists"),PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null,"service-cache") }) })) }));
        const__32 = (Var)(RT.var("com.ixsadex.apollo-admin.apollo","find-service-method"));
        const__33 = 85;
        const__34 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null,"service-methods-seq"),Symbol.intern(null,"service-name"),Symbol.intern(null,"service-method"),Symbol.intern(null,"request-method") }) }));
        const__35 = (AFn)(RT.map(new Object[] { RT.keyword(null, "file"),"com/ixsadex/apollo_admin/apollo.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),85,RT.keyword(null, "arglists"),PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null,"service-methods-seq"),Symbol.intern(null,"service-name"),Symbol.intern(null,"service-method"),Symbol.intern(null,"request-method") }) })) }));
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // With T appearing only in the throws clause, Java infers it as RuntimeException at the
        // call site, and the cast to T is erased, so a checked exception passes out without being
        // wrapped or declared.
        throw (T) thrown;
    }

}
