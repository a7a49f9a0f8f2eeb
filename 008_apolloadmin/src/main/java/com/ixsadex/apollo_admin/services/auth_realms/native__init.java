/*
 * Loads the Clojure namespace com.ixsadex.apollo-admin.services.auth-realms.native when this class
 * is initialized. The static block first fills the const__ fields through __init0, then pushes
 * namespace and class-loader thread bindings, runs load, and pops the bindings. load switches into
 * the namespace and runs a setup function object. It then gives three vars,
 * update-user-permission-params, authorized-native? and create, their metadata maps and root
 * function objects. All shared state is the public static fields, written during class
 * initialization.
 */
package com.ixsadex.apollo_admin.services.auth_realms;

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

public class native__init {
    /**
     * Handles that __init0 resolves and load reads; each must be set before load runs, which the
     * static block ensures by calling __init0 first.
     */
    public static Var const__0;
    public static AFn const__1;
    public static AFn const__2;
    public static Var const__3;
    /**
     * The keyword, number and arglist fields from const__4 to const__10 hold the same values that
     * appear as entries of the metadata map in const__11; load reads only the map.
     */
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
    public static Object const__14;
    public static Keyword const__15;
    public static AFn const__16;
    public static Var const__17;
    public static Object const__18;
    public static Object const__19;
    public static AFn const__20;

    /**
     * Calls in-ns with the namespace symbol so the vars below are interned there, then runs the
     * loading function object.
     */
    public static void load() throws Exception {
        ((IFn) const__0.getRawRoot()).invoke(const__1);
        ((IFn) (Object) new native$loading__4958__auto__()).invoke();
        // const__1 and const__2 are different interned symbols, so this test holds and the
        // function object runs inside an STM transaction.
        if (!((Symbol) (Object) const__1).equals(const__2)) {
            LockingTransaction.runInTransaction((Callable) (Object) new native$fn__3211());
        }

        Var updateUserPermissionParams = const__3;
        updateUserPermissionParams.setMeta((IPersistentMap) const__11);
        updateUserPermissionParams.bindRoot(new native$update_user_permission_params());
        // This var's map adds :private true, and its arglist destructures :user and :roles from
        // the second argument: ([security-manager {:keys [user roles]} resource]).
        Var authorizedNative = const__12;
        authorizedNative.setMeta((IPersistentMap) const__16);
        authorizedNative.bindRoot(new native$authorized_native_QMARK_());
        ((IFn) (Object) new native$fn__3243()).invoke();
        Var create = const__17;
        create.setMeta((IPersistentMap) const__20);
        create.bindRoot(new native$create());
    }

    static {
        // __init0 must run first because load dereferences the const__ fields; a null field would
        // throw NullPointerException.
        try {
            __init0();
            // pushNSandLoader pushes thread bindings for the current namespace and loader, so
            // in-ns inside load changes only this thread's binding.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.services.auth_realms.native__init").getClassLoader());

            try {
                load();
            } finally {
                // Popping in finally keeps the thread binding stack balanced even when load
                // throws.
                Var.popThreadBindings();
            }

        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without having to declare it as checked.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    /**
     * Resolves every var, symbol, keyword and metadata map that load reads; RT.var interns each
     * var in its namespace if it is not already there.
     */
    public static void __init0() {
        const__0 = (Var) RT.var("clojure.core", "in-ns");
        const__1 = (AFn) (Object) Symbol.intern(null, "com.ixsadex.apollo-admin.services.auth-realms.native");
        const__2 = (AFn) (Object) Symbol.intern(null, "clojure.core");
        const__3 = (Var) RT.var("com.ixsadex.apollo-admin.services.auth-realms.native", "update-user-permission-params");
        const__4 = (Keyword) RT.keyword(null, "file");
        const__5 = (Keyword) RT.keyword(null, "column");
        const__6 = 1;
        const__7 = (Keyword) RT.keyword(null, "line");
        const__8 = 11;
        const__9 = (Keyword) RT.keyword(null, "arglists");
        const__10 = PersistentList.create(Arrays.asList(RT.vector(Symbol.intern(null, "user"), Symbol.intern(null, "perm"))));
        const__11 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/services/auth_realms/native.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 11, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern(null, "user"), Symbol.intern(null, "perm"))))});
        const__12 = (Var) RT.var("com.ixsadex.apollo-admin.services.auth-realms.native", "authorized-native?");
        const__13 = 21;
        const__14 = PersistentList.create(Arrays.asList(RT.vector(Symbol.intern(null, "security-manager"), RT.map(new Object[]{RT.keyword(null, "keys"), RT.vector(Symbol.intern(null, "user"), Symbol.intern(null, "roles"))}), Symbol.intern(null, "resource"))));
        // The :private flag appears only in the authorized-native? metadata, so only that var is
        // hidden from other namespaces.
        const__15 = (Keyword) RT.keyword(null, "private");
        const__16 = (AFn) RT.map(new Object[]{RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "file"), "com/ixsadex/apollo_admin/services/auth_realms/native.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 21, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern(null, "security-manager"), RT.map(new Object[]{RT.keyword(null, "keys"), RT.vector(Symbol.intern(null, "user"), Symbol.intern(null, "roles"))}), Symbol.intern(null, "resource"))))});
        const__17 = (Var) RT.var("com.ixsadex.apollo-admin.services.auth-realms.native", "create");
        const__18 = 47;
        const__19 = PersistentList.create(Arrays.asList(RT.vector()));
        const__20 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/services/auth_realms/native.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 47, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector()))});
    }
}
