/*
 * Defines the Clojure protocol `Routing` in namespace `com.ixsadex.apollo-admin.proto.routing`. It
 * has two methods: `get-service-mappings [this]` and `identify [this request]`. The static
 * initializer first runs `__init0`, which resolves every var, keyword, symbol and metadata map
 * into static fields. It then pushes thread bindings and runs `load`, which switches namespace,
 * interns one var per method and merges the protocol's description map into the `Routing` var's
 * root. The `finally` block pops the bindings whether loading succeeds or fails, and any failure
 * escapes as an unchecked throwable.
 */
package com.ixsadex.apollo_admin.proto;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IObj;
import clojure.lang.IPersistentMap;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.LockingTransaction;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Holds no instance state; everything runs once, when the JVM initializes this class.
 */
public class routing__init {
    public static Var inNs;
    public static AFn nsSymbol;
    public static AFn coreSymbol;
    public static Var alterMeta;
    /**
     * The var whose root becomes the protocol map; it is also stored as `:var` and as each method
     * var's `:protocol` metadata.
     */
    public static Var routingVar;
    public static Var assoc;
    public static Keyword docKeyword;
    public static Var assertSameProtocol;
    /**
     * One symbol per protocol method, each with `:arglists` metadata, handed to
     * `assert-same-protocol`.
     */
    public static ISeq protocolMethods;
    public static Var alterVarRoot;
    public static Var merge;
    public static Keyword onKeyword;
    public static AFn routingInterfaceSymbol;
    public static Keyword onInterfaceKeyword;
    public static Object routingClass;
    /**
     * Starts the merged protocol map, linking it to the `Routing` interface by class
     * (`:on-interface`) and by symbol (`:on`).
     */
    public static AFn protocolMap;
    public static Keyword sigsKeyword;
    public static AFn sigs;
    public static Keyword varKeyword;
    public static Keyword methodMapKeyword;
    public static Keyword getServiceMappingsKeyword;
    public static Keyword identifyKeyword;
    public static AFn methodMap;
    public static Keyword methodBuildersKeyword;
    public static Var intern;
    public static Var currentNs;
    public static Var withMeta;
    public static AFn getServiceMappingsSym;
    public static AFn getServiceMappingsVarMeta;
    public static Keyword protocolKeyword;
    public static AFn identifySym;
    public static AFn identifyVarMeta;
    public static Var resetMethods;
    public static AFn routingSymbol;
    /**
     * Reads only the fields set by `__init0`, so it depends on that method having run first, as
     * the static block ensures.
     */
    public static void load() throws Exception {
        ((IFn)inNs.getRawRoot()).invoke(nsSymbol);
        ((IFn)(Object)new routing$loading__4958__auto__()).invoke();
        // The transaction runs only when the namespace being loaded is not `clojure.core`.
        if (!((Symbol) (Object) nsSymbol).equals(coreSymbol))
            LockingTransaction.runInTransaction((Callable)(Object)new routing$fn__5615());
        ((IFn)(Object)new routing$fn__5621()).invoke();
        ((IFn)alterMeta.getRawRoot()).invoke(routingVar, assoc.getRawRoot(), docKeyword, (Object)null);
        ((IFn)assertSameProtocol).invoke(routingVar, protocolMethods);
        ((IFn)alterVarRoot.getRawRoot()).invoke(routingVar, merge.getRawRoot(), ((IFn)assoc.getRawRoot()).invoke(protocolMap, sigsKeyword, sigs, varKeyword, routingVar, methodMapKeyword, methodMap, methodBuildersKeyword, RT.map(new Object[]{((IFn)intern.getRawRoot()).invoke(currentNs.get(), ((IFn)withMeta.getRawRoot()).invoke(getServiceMappingsSym, ((IFn)merge.getRawRoot()).invoke(getServiceMappingsVarMeta, RT.mapUniqueKeys(new Object[]{protocolKeyword, routingVar})))), new routing$fn__5624(), ((IFn)intern.getRawRoot()).invoke(currentNs.get(), ((IFn)withMeta.getRawRoot()).invoke(identifySym, ((IFn)merge.getRawRoot()).invoke(identifyVarMeta, RT.mapUniqueKeys(new Object[]{protocolKeyword, routingVar})))), new routing$fn__5635()})));
        ((IFn)resetMethods.getRawRoot()).invoke(routingVar.getRawRoot());
        AFn routingSymbol = routing__init.routingSymbol;
    }

    /**
     * Every lookup here uses `RT.var`, `RT.keyword` or `Symbol.intern`; `Class.forName` calls
     * throw if the `Routing` interface cannot be loaded.
     */
    public static void __init0() {
        try {
            // Each `RT.var` call returns a var for the given namespace and name, creating it if it
            // does not yet exist.
            inNs = (Var) RT.var("clojure.core", "in-ns");
            nsSymbol = (AFn) (Object) Symbol.intern((String) null, "com.ixsadex.apollo-admin.proto.routing");
            coreSymbol = (AFn) (Object) Symbol.intern((String) null, "clojure.core");
            alterMeta = (Var) RT.var("clojure.core", "alter-meta!");
            routingVar = (Var) RT.var("com.ixsadex.apollo-admin.proto.routing", "Routing");
            assoc = (Var) RT.var("clojure.core", "assoc");
            docKeyword = (Keyword) RT.keyword((String) null, "doc");
            assertSameProtocol = (Var) RT.var("clojure.core", "assert-same-protocol");
            // The argument vectors are `[this]` for `get-service-mappings` and `[this request]`
            // for `identify`; the same shapes recur in `sigs` and in the per-var metadata.
            protocolMethods = (ISeq) (Object) PersistentList.create(Arrays.asList(new Object[]{((IObj) Symbol.intern((String) null, "get-service-mappings")).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword((String) null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String) null, "this")})})), RT.keyword((String) null, "doc"), null})), ((IObj) Symbol.intern((String) null, "identify")).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword((String) null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String) null, "this"), Symbol.intern((String) null, "request")})})), RT.keyword((String) null, "doc"), null}))}));
            alterVarRoot = (Var) RT.var("clojure.core", "alter-var-root");
            merge = (Var) RT.var("clojure.core", "merge");
            onKeyword = (Keyword) RT.keyword((String) null, "on");
            routingInterfaceSymbol = (AFn) (Object) Symbol.intern((String) null, "com.ixsadex.apollo_admin.proto.routing.Routing");
            onInterfaceKeyword = (Keyword) RT.keyword((String) null, "on-interface");
            routingClass = Class.forName("com.ixsadex.apollo_admin.proto.routing.Routing");
            protocolMap = (AFn) RT.map(new Object[]{RT.keyword((String) null, "on-interface"), Class.forName("com.ixsadex.apollo_admin.proto.routing.Routing"), RT.keyword((String) null, "on"), Symbol.intern((String) null, "com.ixsadex.apollo_admin.proto.routing.Routing")});
            sigsKeyword = (Keyword) RT.keyword((String) null, "sigs");
            // Keyed by method keyword, each entry gives `:doc` nil, `:arglists` and `:name`, the
            // method symbol carrying the same metadata.
            sigs = (AFn) RT.map(new Object[]{RT.keyword((String) null, "get-service-mappings"), RT.map(new Object[]{RT.keyword((String) null, "doc"), null, RT.keyword((String) null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String) null, "this")})})), RT.keyword((String) null, "name"), ((IObj) Symbol.intern((String) null, "get-service-mappings")).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword((String) null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String) null, "this")})})), RT.keyword((String) null, "doc"), null}))}), RT.keyword((String) null, "identify"), RT.map(new Object[]{RT.keyword((String) null, "doc"), null, RT.keyword((String) null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String) null, "this"), Symbol.intern((String) null, "request")})})), RT.keyword((String) null, "name"), ((IObj) Symbol.intern((String) null, "identify")).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword((String) null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String) null, "this"), Symbol.intern((String) null, "request")})})), RT.keyword((String) null, "doc"), null}))})});
            varKeyword = (Keyword) RT.keyword((String) null, "var");
            methodMapKeyword = (Keyword) RT.keyword((String) null, "method-map");
            getServiceMappingsKeyword = (Keyword) RT.keyword((String) null, "get-service-mappings");
            identifyKeyword = (Keyword) RT.keyword((String) null, "identify");
            // Maps each method keyword to itself, so `:identify` maps to `:identify`.
            methodMap = (AFn) RT.map(new Object[]{RT.keyword((String) null, "get-service-mappings"), RT.keyword((String) null, "get-service-mappings"), RT.keyword((String) null, "identify"), RT.keyword((String) null, "identify")});
            methodBuildersKeyword = (Keyword) RT.keyword((String) null, "method-builders");
            intern = (Var) RT.var("clojure.core", "intern");
            currentNs = (Var) RT.var("clojure.core", "*ns*");
            withMeta = (Var) RT.var("clojure.core", "with-meta");
            // The interned var's name symbol; its metadata is merged with
            // `getServiceMappingsVarMeta` and the `:protocol` entry inside `load`.
            getServiceMappingsSym = (AFn) ((IObj) Symbol.intern((String) null, "get-service-mappings")).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword((String) null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String) null, "this")})})), RT.keyword((String) null, "doc"), null}));
            getServiceMappingsVarMeta = (AFn) RT.map(new Object[]{RT.keyword((String) null, "doc"), null, RT.keyword((String) null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String) null, "this")})})), RT.keyword((String) null, "name"), ((IObj) Symbol.intern((String) null, "get-service-mappings")).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword((String) null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String) null, "this")})})), RT.keyword((String) null, "doc"), null}))});
            protocolKeyword = (Keyword) RT.keyword((String) null, "protocol");
            identifySym = (AFn) ((IObj) Symbol.intern((String) null, "identify")).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword((String) null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String) null, "this"), Symbol.intern((String) null, "request")})})), RT.keyword((String) null, "doc"), null}));
            identifyVarMeta = (AFn) RT.map(new Object[]{RT.keyword((String) null, "doc"), null, RT.keyword((String) null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String) null, "this"), Symbol.intern((String) null, "request")})})), RT.keyword((String) null, "name"), ((IObj) Symbol.intern((String) null, "identify")).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword((String) null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String) null, "this"), Symbol.intern((String) null, "request")})})), RT.keyword((String) null, "doc"), null}))});
            // Resolves `clojure.core/-reset-methods`, which `load` calls once the root holds the
            // finished protocol map.
            resetMethods = (Var) RT.var("clojure.core", "-reset-methods");
            routingSymbol = (AFn) (Object) Symbol.intern((String) null, "Routing");
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    static {
        try {
            __init0();
            // Uses this class's own loader, so later class lookups resolve against it; the
            // bindings pushed here include the `*ns*` that `in-ns` sets.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.proto.routing__init").getClassLoader());
            try {
               load();
            } finally {
               // Pops the bindings pushed just above even if `load` throws, keeping the thread's
               // binding stack balanced.
               Var.popThreadBindings();
            }
        } catch (Throwable e) {
            // A non-`Error` throwable leaving a static initializer reaches callers wrapped in
            // `ExceptionInInitializerError`; after that, the class stays unusable for the rest of
            // the JVM's life.
            throw rethrow(e);
        }
    }

    /**
     * The unchecked cast lets a checked `Throwable` propagate unchanged without a `throws` clause.
     * The `RuntimeException` return type lets callers write `throw rethrow(e)` so the compiler
     * sees the block end, though the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
