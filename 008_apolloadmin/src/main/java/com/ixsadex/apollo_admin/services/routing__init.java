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

public class routing__init {
    public static Var inNs;
    public static AFn nsSymbol;
    public static AFn clojureCoreSymbol;
    public static Var basePath;
    public static Keyword fileKey;
    public static Keyword columnKey;
    public static Object columnValue;
    public static Keyword lineKey;
    public static Object basePathLine;
    public static AFn basePathMeta;
    public static Var baseApolloPath;
    public static Object baseApolloPathLine;
    public static AFn baseApolloPathMeta;
    public static Var baseApolloNodesPath;
    public static Object baseApolloNodesPathLine;
    public static AFn baseApolloNodesPathMeta;
    public static Var compileRoutes;
    public static Object compileRoutesLine;
    public static Keyword arglistsKey;
    public static Object arglists;
    public static Keyword docKey;
    public static Keyword privateKey;
    public static AFn compileRoutesMeta;
    public static Var createVar;
    public static Object createLine;
    public static Object createArglists;
    public static AFn createMeta;

    static {
        try {
            __init0();
            // The pushed bindings include *ns*, which lets the in-ns call in load switch
            // namespaces for this thread; the finally block undoes them even when load throws.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.services.routing__init").getClassLoader());
            try {
                load();
            } finally {
                Var.popThreadBindings();
            }
        } catch (Throwable t) {
            // Errors propagate as is; other throwables reach the class's first user wrapped by the
            // JVM in ExceptionInInitializerError.
            throw rethrow(t);
        }
    }

    public static void load() throws Exception {
        ((IFn) inNs.getRawRoot()).invoke(nsSymbol);
        (new routing$loading__4958__auto__()).invoke();
        // These symbols never match, so this transaction runs on every load.
        if (!((Symbol) nsSymbol).equals(clojureCoreSymbol)) {
            LockingTransaction.runInTransaction((Callable) new routing$fn__5747());
        }
        // The three path values are separate string literals. The other two repeat "/api" rather
        // than build on base-path, so changing the prefix means editing all three.
        Var basePathVar = basePath;
        basePathVar.setMeta((IPersistentMap) basePathMeta);
        basePathVar.bindRoot("/api");
        Var baseApolloPathVar = baseApolloPath;
        baseApolloPathVar.setMeta((IPersistentMap) baseApolloPathMeta);
        baseApolloPathVar.bindRoot("/api/apollo");
        Var baseApolloNodesPathVar = baseApolloNodesPath;
        baseApolloNodesPathVar.setMeta((IPersistentMap) baseApolloNodesPathMeta);
        // The ":node" segment is kept literally in the string; nothing in this class interprets
        // it.
        baseApolloNodesPathVar.bindRoot("/api/apollo-nodes/:node");
        Var compileRoutesVar = compileRoutes;
        // This metadata carries :private true together with the only copy of the function's doc
        // string. It also records a single resource-map argument.
        compileRoutesVar.setMeta((IPersistentMap) compileRoutesMeta);
        // Bound before the two function objects run, so they can resolve compile-routes and the
        // path vars.
        compileRoutesVar.bindRoot(new routing$compile_routes());
        (new routing$fn__5758()).invoke();
        (new routing$fn__5768()).invoke();
        Var create = createVar;
        create.setMeta((IPersistentMap) createMeta);
        create.bindRoot(new routing$create());
    }

    /**
     * Needs no try block, unlike a version that loads classes, because nothing called here throws
     * a checked exception.
     */
    public static void __init0() {
        inNs = (Var) RT.var("clojure.core", "in-ns");
        nsSymbol = (AFn) Symbol.intern(null, "com.ixsadex.apollo-admin.services.routing");
        clojureCoreSymbol = (AFn) Symbol.intern(null, "clojure.core");
        basePath = (Var) RT.var("com.ixsadex.apollo-admin.services.routing", "base-path");
        fileKey = (Keyword) RT.keyword(null, "file");
        columnKey = (Keyword) RT.keyword(null, "column");
        columnValue = 1;
        lineKey = (Keyword) RT.keyword(null, "line");
        basePathLine = 14;
        basePathMeta = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/services/routing.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 14});
        baseApolloPath = (Var) RT.var("com.ixsadex.apollo-admin.services.routing", "base-apollo-path");
        baseApolloPathLine = 15;
        baseApolloPathMeta = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/services/routing.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 15});
        baseApolloNodesPath = (Var) RT.var("com.ixsadex.apollo-admin.services.routing", "base-apollo-nodes-path");
        baseApolloNodesPathLine = 16;
        baseApolloNodesPathMeta = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/services/routing.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 16});
        compileRoutes = (Var) RT.var("com.ixsadex.apollo-admin.services.routing", "compile-routes");
        compileRoutesLine = 18;
        arglistsKey = (Keyword) RT.keyword(null, "arglists");
        arglists = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "resource-map")})}));
        docKey = (Keyword) RT.keyword(null, "doc");
        privateKey = (Keyword) RT.keyword(null, "private");
        // Keys repeat inline instead of reusing the keyword fields above; both forms intern to the
        // same keywords, so either works as a map key.
        compileRoutesMeta = (AFn) RT.map(new Object[]{RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "file"), "com/ixsadex/apollo_admin/services/routing.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 18, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "resource-map")})})), RT.keyword(null, "doc"), "Takes a resource-map (see routing.local etc.)\n  and returns a collection of ring compatible handlers."});
        createVar = (Var) RT.var("com.ixsadex.apollo-admin.services.routing", "create");
        createLine = 81;
        createArglists = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}));
        createMeta = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/services/routing.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 81, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}))});
    }

    /**
     * Throws t unchanged; the return type exists only so the static initializer can write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
