/*
 * Loads a Clojure namespace: it creates the namespace's vars with their metadata and function
 * values when the class is first initialized. The static block fills the fields in __init0, pushes
 * thread bindings with this class's loader, then runs load and pops the bindings even if load
 * throws. load switches into the namespace, runs a loading step, runs a transaction for any
 * namespace other than clojure.core, and then binds three vars. Two of the bound vars carry
 * private metadata and one is public.
 */
package com.ixsadex.apollo_admin.services.routing;

import clojure.lang.AFn;
import clojure.lang.Compiler;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.LockingTransaction;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Util;
import clojure.lang.Var;

import java.util.Arrays;
import java.util.concurrent.Callable;

public class static__init {

    public static void load() throws Exception {
        ((IFn)inNsVar.getRawRoot()).invoke(namespaceSymbol);
        ((IFn)(new static$loading__4958__auto__())).invoke();
        // Symbol equality compares names, so only a namespace named exactly clojure.core skips the
        // transaction.
        if (!namespaceSymbol.equals(clojureCoreSymbol))
        {
            // The callable runs inside a Clojure STM transaction, which retries it if a
            // conflicting ref change occurs.
            LockingTransaction.runInTransaction((Callable)new static$fn__5607());
        }
        Var fetchIndexFileVar = static__init.fetchIndexFileVar;
        // Metadata is set before the root is bound, so the var already carries its arglists and
        // private flag by the time it gets a value.
        fetchIndexFileVar.setMeta((IPersistentMap)fetchIndexFileMeta);
        fetchIndexFileVar.bindRoot(new static$fetch_index_file());
        Var indexPageVar = static__init.indexPageVar;
        indexPageVar.setMeta((IPersistentMap)indexPageMeta);
        indexPageVar.bindRoot(new static$index_page());
        Var getRoutingVar = static__init.getRoutingVar;
        getRoutingVar.setMeta((IPersistentMap)getRoutingMeta);
        // Unlike the two vars above, get-routing's metadata has no private entry, so it is public
        // and takes no arguments.
        getRoutingVar.bindRoot(new static$get_routing());
    }

      public static Var inNsVar;
    public static AFn namespaceSymbol;
    public static AFn clojureCoreSymbol;
    public static Var fetchIndexFileVar;
    public static Keyword fileKeyword;
    public static Keyword columnKeyword;
    public static Object column;
    public static Keyword lineKeyword;
    public static Object line;
    public static Keyword arglistsKeyword;
    public static Object fetchIndexFileArglists;
    public static Keyword privateKeyword;
    public static AFn fetchIndexFileMeta;
    public static Var indexPageVar;
    public static Object indexPageLine;
    public static Object indexPageArglists;
    public static AFn indexPageMeta;
    public static Var getRoutingVar;
    public static Object getRoutingLine;
    public static Object getRoutingArglists;
    public static AFn getRoutingMeta;

    /**
     * Must run before load, which reads these fields; if it were skipped they would be null and
     * load would fail on the first var.
     */
    public static void __init0()
    {
        inNsVar = (Var)RT.var("clojure.core", "in-ns");
        namespaceSymbol = (AFn)Symbol.intern((String)null, "com.ixsadex.apollo-admin.services.routing.static");
        clojureCoreSymbol = (AFn)Symbol.intern((String)null, "clojure.core");
        // RT.var interns the var in the named namespace, so it exists (unbound) before load gives
        // it a root value.
        fetchIndexFileVar = (Var)RT.var("com.ixsadex.apollo-admin.services.routing.static", "fetch-index-file");
        fileKeyword = (Keyword)RT.keyword((String)null, "file");
        columnKeyword = (Keyword)RT.keyword((String)null, "column");
        column = Integer.valueOf(1);
        lineKeyword = (Keyword)RT.keyword((String)null, "line");
        line = Integer.valueOf(6);
        arglistsKeyword = (Keyword)RT.keyword((String)null, "arglists");
        fetchIndexFileArglists = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern((String)null, "base-path") }) }));
        privateKeyword = (Keyword)RT.keyword((String)null, "private");
        fetchIndexFileMeta = (AFn)RT.map(new Object[] { RT.keyword((String)null, "private"), Boolean.valueOf(true), RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/services/routing/static.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(6), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern((String)null, "base-path") }) })) });
        indexPageVar = (Var)RT.var("com.ixsadex.apollo-admin.services.routing.static", "index-page");
        indexPageLine = Integer.valueOf(14);
        indexPageArglists = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "request") }) }));
        indexPageMeta = (AFn)RT.map(new Object[] { RT.keyword((String)null, "private"), Boolean.valueOf(true), RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/services/routing/static.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(14), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "request") }) })) });
        getRoutingVar = (Var)RT.var("com.ixsadex.apollo-admin.services.routing.static", "get-routing");
        getRoutingLine = Integer.valueOf(24);
        getRoutingArglists = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[0]) }));
        getRoutingMeta = (AFn)RT.map(new Object[] { RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/services/routing/static.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(24), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[0]) })) });
    }

    static
    {
        try {
            __init0();
            // Pushes bindings for the current namespace and class loader, so in-ns and the loading
            // step can change them for this thread only.
            Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.services.routing.static__init")
                .getClassLoader());
            try {
                load();
            }
            finally {
                // Runs in finally so the bindings pushed above are popped even when load throws.
                Var.popThreadBindings();
            }
        }
        catch (Throwable thrown) {
            // sneakyThrow rethrows the original Throwable unchanged, checked exceptions included,
            // without declaring them on the static block.
            throw Util.sneakyThrow(thrown);
        }
    }
}
