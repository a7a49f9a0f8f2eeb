/*
 * Loads the Clojure namespace com.ixsadex.apollo-admin.services.routing.apollo during class
 * initialization. The static block calls __init0 to fill the const__ fields, pushes namespace and
 * loader thread bindings, runs load, and always pops the bindings afterward. load enters the
 * namespace, runs a loading function and a transactional setup function, then binds three vars:
 * generate-auth-permissions, introspect-service-method-metadata and introspect->service-mapping.
 * Each var gets its metadata map before its root function object. The static fields are the only
 * shared state and are written once while the class initializes.
 */
package com.ixsadex.apollo_admin.services.routing;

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

public class apollo__init {
    /**
     * Filled by __init0 before load reads them; reading any of these before class initialization
     * finishes sees null.
     */
    public static Var const__0;
    public static AFn const__1;
    public static AFn const__2;
    public static Var const__3;
    /**
     * The keyword, number and arglist fields from const__4 to const__10 duplicate entries of the
     * const__11 metadata map; load reads only the map.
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
     * Calls in-ns first so every var bound below belongs to the routing.apollo namespace, then
     * runs the loading function object.
     */
    public static void load() throws Exception {
        ((IFn) const__0.getRawRoot()).invoke(const__1);
        ((IFn) (Object) new apollo$loading__4958__auto__()).invoke();
        // The namespace symbol never equals clojure.core here, so the function object always runs
        // inside an STM transaction.
        if (!((Symbol) (Object) const__1).equals(const__2)) {
            LockingTransaction.runInTransaction((Callable) (Object) new apollo$fn__3910());
        }

        Var generateAuthPermissions = const__3;
        generateAuthPermissions.setMeta((IPersistentMap) const__11);
        generateAuthPermissions.bindRoot(new apollo$generate_auth_permissions());
        Var introspectServiceMethodMetadata = const__12;
        introspectServiceMethodMetadata.setMeta((IPersistentMap) const__16);
        introspectServiceMethodMetadata.bindRoot(new apollo$introspect_service_method_metadata());
        Var introspectServiceMapping = const__17;
        introspectServiceMapping.setMeta((IPersistentMap) const__20);
        introspectServiceMapping.bindRoot(new apollo$introspect__GT_service_mapping());
    }

    static {
        // Constants are set before the bindings are pushed, so a failure in __init0 leaves no
        // binding to pop.
        try {
            __init0();
            // The pushed bindings include the current namespace, which lets in-ns in load rebind
            // it for this thread alone.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.services.routing.apollo__init").getClassLoader());

            try {
                load();
            } finally {
                // Runs whether or not load completes, so the thread's binding stack returns to its
                // earlier depth.
                Var.popThreadBindings();
            }

        } catch (Throwable thrown) {
            // Checked and unchecked failures pass out of the static initializer without wrapping,
            // so the JVM reports them as a failed initialization of this class.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without having to declare it as checked.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes this cast a no-op, so the caught throwable itself is rethrown.
        throw (T) thrown;
    }

    /**
     * Builds the vars and metadata maps load binds; RT.var creates each var in the routing.apollo
     * namespace if it does not yet exist.
     */
    public static void __init0() {
        const__0 = (Var) RT.var("clojure.core", "in-ns");
        const__1 = (AFn) (Object) Symbol.intern(null, "com.ixsadex.apollo-admin.services.routing.apollo");
        const__2 = (AFn) (Object) Symbol.intern(null, "clojure.core");
        const__3 = (Var) RT.var("com.ixsadex.apollo-admin.services.routing.apollo", "generate-auth-permissions");
        const__4 = (Keyword) RT.keyword(null, "file");
        const__5 = (Keyword) RT.keyword(null, "column");
        const__6 = 1;
        const__7 = (Keyword) RT.keyword(null, "line");
        const__8 = 11;
        const__9 = (Keyword) RT.keyword(null, "arglists");
        const__10 = PersistentList.create(Arrays.asList(RT.vector(RT.map(new Object[]{RT.keyword(null, "keys"), RT.vector(Symbol.intern(null, "user"), Symbol.intern(null, "roles"))}))));
        const__11 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/services/routing/apollo.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 11, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(RT.map(new Object[]{RT.keyword(null, "keys"), RT.vector(Symbol.intern(null, "user"), Symbol.intern(null, "roles"))}))))});
        const__12 = (Var) RT.var("com.ixsadex.apollo-admin.services.routing.apollo", "introspect-service-method-metadata");
        const__13 = 18;
        const__14 = PersistentList.create(Arrays.asList(RT.vector(RT.map(new Object[]{RT.keyword(null, "keys"), RT.vector(Symbol.intern(null, "service-name"), Symbol.intern(null, "service-method")), RT.keyword(null, "as"), Symbol.intern(null, "data")}))));
        // Used as the :private key, set to true only for introspect-service-method-metadata.
        const__15 = (Keyword) RT.keyword(null, "private");
        const__16 = (AFn) RT.map(new Object[]{RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "file"), "com/ixsadex/apollo_admin/services/routing/apollo.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 18, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(RT.map(new Object[]{RT.keyword(null, "keys"), RT.vector(Symbol.intern(null, "service-name"), Symbol.intern(null, "service-method")), RT.keyword(null, "as"), Symbol.intern(null, "data")}))))});
        const__17 = (Var) RT.var("com.ixsadex.apollo-admin.services.routing.apollo", "introspect->service-mapping");
        const__18 = 51;
        const__19 = PersistentList.create(Arrays.asList(RT.vector(Symbol.intern(null, "service-data"))));
        const__20 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/services/routing/apollo.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 51, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern(null, "service-data"))))});
    }
}
