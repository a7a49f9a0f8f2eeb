/*
 * Defines and loads a Clojure namespace holding a protocol var, Security, whose four methods are
 * get-user-role-names, authorized?, authenticate and get-realm. The static initializer calls
 * __init0 to build every symbol, keyword, var handle and metadata map into static fields. It then
 * binds the namespace and class loader for the current thread and calls load, which reads those
 * fields. load switches to the namespace, sets up the protocol description on the Security var,
 * interns one var per method, and resets the method caches.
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

public class security__init
{
    /**
     * Each Var field holds a handle looked up once by namespace and name, and load calls
     * getRawRoot on it at use time, so later redefinitions of the root are seen.
     */
    public static Var inNsVar;
    public static AFn nsSymbol;
    public static AFn clojureCoreSymbol;
    public static Var alterMetaVar;
    public static Var securityVar;
    public static Var assocVar;
    public static Keyword docKeyword;
    public static Var assertSameProtocolVar;
    /**
     * Holds the four method symbols, each carrying :arglists and a nil :doc, in the order
     * get-user-role-names, authorized?, authenticate, get-realm, for the assert-same-protocol call
     * in load.
     */
    public static ISeq protocolMethodSpecs;
    public static Var alterVarRootVar;
    public static Var mergeVar;
    public static Keyword onKeyword;
    public static AFn securityInterfaceSymbol;
    public static Keyword onInterfaceKeyword;
    public static Object securityInterfaceClass;
    /**
     * Holds the base protocol map with :on-interface set to the loaded interface Class and :on set
     * to the interface's fully qualified symbol; load assoc's the remaining protocol keys onto it.
     */
    public static AFn protocolMap;
    public static Keyword sigsKeyword;
    /**
     * Keyed by method keyword; each value is {:doc nil, :arglists ..., :name symbol}, so
     * :get-realm maps to arglists ([_ realm-id]).
     */
    public static AFn sigsMap;
    public static Keyword varKeyword;
    public static Keyword methodMapKeyword;
    public static Keyword authorizedKeyword;
    public static Keyword getRealmKeyword;
    public static Keyword getUserRoleNamesKeyword;
    public static Keyword authenticateKeyword;
    /**
     * Maps each method keyword to itself, for example :authenticate to :authenticate, and becomes
     * the protocol's :method-map.
     */
    public static AFn methodMap;
    public static Keyword methodBuildersKeyword;
    public static Var internVar;
    public static Var nsVar;
    public static Var withMetaVar;
    public static AFn getUserRoleNamesSymbol;
    /**
     * Each VarMeta map holds doc, arglists and name for one method var; load merges {:protocol
     * #'Security} into it before interning.
     */
    public static AFn getUserRoleNamesVarMeta;
    public static Keyword protocolKeyword;
    public static AFn authorizedSymbol;
    public static AFn authorizedVarMeta;
    public static AFn authenticateSymbol;
    public static AFn authenticateVarMeta;
    public static AFn getRealmSymbol;
    public static AFn getRealmVarMeta;
    public static Var resetMethodsVar;
    public static AFn securitySymbol;
    
    /**
     * Fills every static field that load reads, so it must finish before load runs; any Throwable,
     * such as a ClassNotFoundException from Class.forName, goes through rethrow unchanged.
     */
    public static void __init0() {
        try {
            inNsVar = (Var)RT.var("clojure.core", "in-ns");
            // Uses the hyphenated namespace name, while the interface symbol and class name below
            // use underscores in the package part, as Java class names do.
            nsSymbol = (AFn)Symbol.intern((String)null, "com.ixsadex.apollo-admin.proto.security");
            clojureCoreSymbol = (AFn)Symbol.intern((String)null, "clojure.core");
            alterMetaVar = (Var)RT.var("clojure.core", "alter-meta!");
            securityVar = (Var)RT.var("com.ixsadex.apollo-admin.proto.security", "Security");
            assocVar = (Var)RT.var("clojure.core", "assoc");
            docKeyword = (Keyword)RT.keyword((String)null, "doc");
            assertSameProtocolVar = (Var)RT.var("clojure.core", "assert-same-protocol");
            protocolMethodSpecs = (ISeq)PersistentList.create(Arrays.asList(((IObj)Symbol.intern((String)null, "get-user-role-names")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "realm-config-name"), Symbol.intern((String)null, "fusion-user-id")))), RT.keyword((String)null, "doc"), null)), ((IObj)Symbol.intern((String)null, "authorized?")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "user"), Symbol.intern((String)null, "string-permission")))), RT.keyword((String)null, "doc"), null)), ((IObj)Symbol.intern((String)null, "authenticate")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "realm-id"), Symbol.intern((String)null, "credentials")))), RT.keyword((String)null, "doc"), null)), ((IObj)Symbol.intern((String)null, "get-realm")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "realm-id")))), RT.keyword((String)null, "doc"), null))));
            alterVarRootVar = (Var)RT.var("clojure.core", "alter-var-root");
            mergeVar = (Var)RT.var("clojure.core", "merge");
            onKeyword = (Keyword)RT.keyword((String)null, "on");
            securityInterfaceSymbol = (AFn)Symbol.intern((String)null, "com.ixsadex.apollo_admin.proto.security.Security");
            onInterfaceKeyword = (Keyword)RT.keyword((String)null, "on-interface");
            // Loads the protocol's backing interface class, so initialization fails with
            // ClassNotFoundException if that class is not on the class loader's path.
            securityInterfaceClass = Class.forName("com.ixsadex.apollo_admin.proto.security.Security");
            protocolMap = (AFn)RT.map(RT.keyword((String)null, "on-interface"), (Object)Class.forName("com.ixsadex.apollo_admin.proto.security.Security"), RT.keyword((String)null, "on"), (Object)Symbol.intern((String)null, "com.ixsadex.apollo_admin.proto.security.Security"));
            sigsKeyword = (Keyword)RT.keyword((String)null, "sigs");
            sigsMap = (AFn)RT.map(RT.keyword((String)null, "get-user-role-names"), (Object)RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), (Object)PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "realm-config-name"), Symbol.intern((String)null, "fusion-user-id")))), RT.keyword((String)null, "name"), (Object)((IObj)Symbol.intern((String)null, "get-user-role-names")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "realm-config-name"), Symbol.intern((String)null, "fusion-user-id")))), RT.keyword((String)null, "doc"), null))), RT.keyword((String)null, "authorized?"), (Object)RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), (Object)PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "user"), Symbol.intern((String)null, "string-permission")))), RT.keyword((String)null, "name"), (Object)((IObj)Symbol.intern((String)null, "authorized?")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "user"), Symbol.intern((String)null, "string-permission")))), RT.keyword((String)null, "doc"), null))), RT.keyword((String)null, "authenticate"), (Object)RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), (Object)PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "realm-id"), Symbol.intern((String)null, "credentials")))), RT.keyword((String)null, "name"), (Object)((IObj)Symbol.intern((String)null, "authenticate")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "realm-id"), Symbol.intern((String)null, "credentials")))), RT.keyword((String)null, "doc"), null))), RT.keyword((String)null, "get-realm"), (Object)RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), (Object)PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "realm-id")))), RT.keyword((String)null, "name"), (Object)((IObj)Symbol.intern((String)null, "get-realm")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "realm-id")))), RT.keyword((String)null, "doc"), null))));
            varKeyword = (Keyword)RT.keyword((String)null, "var");
            methodMapKeyword = (Keyword)RT.keyword((String)null, "method-map");
            authorizedKeyword = (Keyword)RT.keyword((String)null, "authorized?");
            getRealmKeyword = (Keyword)RT.keyword((String)null, "get-realm");
            getUserRoleNamesKeyword = (Keyword)RT.keyword((String)null, "get-user-role-names");
            authenticateKeyword = (Keyword)RT.keyword((String)null, "authenticate");
            methodMap = (AFn)RT.map(RT.keyword((String)null, "authorized?"), (Object)RT.keyword((String)null, "authorized?"), RT.keyword((String)null, "get-realm"), (Object)RT.keyword((String)null, "get-realm"), RT.keyword((String)null, "get-user-role-names"), (Object)RT.keyword((String)null, "get-user-role-names"), RT.keyword((String)null, "authenticate"), (Object)RT.keyword((String)null, "authenticate"));
            methodBuildersKeyword = (Keyword)RT.keyword((String)null, "method-builders");
            internVar = (Var)RT.var("clojure.core", "intern");
            // Read with get() rather than getRawRoot in load, so it yields the thread-bound
            // namespace that in-ns just set, and intern places the method vars there.
            nsVar = (Var)RT.var("clojure.core", "*ns*");
            withMetaVar = (Var)RT.var("clojure.core", "with-meta");
            // Carries only :arglists and :doc; the matching VarMeta map on the next line adds
            // :name, and load adds :protocol.
            getUserRoleNamesSymbol = (AFn)((IObj)Symbol.intern((String)null, "get-user-role-names")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "realm-config-name"), Symbol.intern((String)null, "fusion-user-id")))), RT.keyword((String)null, "doc"), null));
            getUserRoleNamesVarMeta = (AFn)RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), (Object)PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "realm-config-name"), Symbol.intern((String)null, "fusion-user-id")))), RT.keyword((String)null, "name"), (Object)((IObj)Symbol.intern((String)null, "get-user-role-names")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "realm-config-name"), Symbol.intern((String)null, "fusion-user-id")))), RT.keyword((String)null, "doc"), null)));
            protocolKeyword = (Keyword)RT.keyword((String)null, "protocol");
            authorizedSymbol = (AFn)((IObj)Symbol.intern((String)null, "authorized?")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "user"), Symbol.intern((String)null, "string-permission")))), RT.keyword((String)null, "doc"), null));
            authorizedVarMeta = (AFn)RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), (Object)PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "user"), Symbol.intern((String)null, "string-permission")))), RT.keyword((String)null, "name"), (Object)((IObj)Symbol.intern((String)null, "authorized?")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "user"), Symbol.intern((String)null, "string-permission")))), RT.keyword((String)null, "doc"), null)));
            authenticateSymbol = (AFn)((IObj)Symbol.intern((String)null, "authenticate")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "realm-id"), Symbol.intern((String)null, "credentials")))), RT.keyword((String)null, "doc"), null));
            authenticateVarMeta = (AFn)RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), (Object)PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "realm-id"), Symbol.intern((String)null, "credentials")))), RT.keyword((String)null, "name"), (Object)((IObj)Symbol.intern((String)null, "authenticate")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "realm-id"), Symbol.intern((String)null, "credentials")))), RT.keyword((String)null, "doc"), null)));
            getRealmSymbol = (AFn)((IObj)Symbol.intern((String)null, "get-realm")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "realm-id")))), RT.keyword((String)null, "doc"), null));
            getRealmVarMeta = (AFn)RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), (Object)PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "realm-id")))), RT.keyword((String)null, "name"), (Object)((IObj)Symbol.intern((String)null, "get-realm")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "_"), Symbol.intern((String)null, "realm-id")))), RT.keyword((String)null, "doc"), null)));
            // Resolves clojure.core's -reset-methods, which load calls last, after the
            // method-builders map is in place on the Security var.
            resetMethodsVar = (Var)RT.var("clojure.core", "-reset-methods");
            // Assigned here but read only into an unused local at the end of load.
            securitySymbol = (AFn)Symbol.intern((String)null, "Security");
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * Needs __init0 to have run and the thread bindings from the static block to be in place; it
     * switches namespace first, so every later intern lands in this namespace.
     */
    public static void load() {
        ((IFn)inNsVar.getRawRoot()).invoke(nsSymbol);
        ((IFn)new security$loading__4958__auto__()).invoke();
        // The namespace symbol is built from a fixed name that differs from clojure.core, so this
        // comparison is always false and the transaction always runs.
        if (!((Symbol)nsSymbol).equals((Object)clojureCoreSymbol)) {
            try {
                // Runs security$fn__4687 inside an STM transaction, which may run its body more
                // than once on retry; any Exception it throws passes through rethrow unchanged.
                LockingTransaction.runInTransaction(new security$fn__4687());
            }
            catch (Exception e) {
                throw rethrow(e);
            }
        }
        ((IFn)new security$fn__4697()).invoke();
        ((IFn)alterMetaVar.getRawRoot()).invoke(securityVar, assocVar.getRawRoot(), docKeyword, null);
        ((IFn)assertSameProtocolVar).invoke(securityVar, protocolMethodSpecs);
        // Merge the protocol description (sigs, var, method map and one builder per interned method var) into the Security var
        ((IFn)alterVarRootVar.getRawRoot()).invoke(securityVar, mergeVar.getRawRoot(), ((IFn)assocVar.getRawRoot()).invoke(protocolMap, sigsKeyword, sigsMap, varKeyword, securityVar, methodMapKeyword, methodMap, methodBuildersKeyword, RT.map(((IFn)internVar.getRawRoot()).invoke(nsVar.get(), ((IFn)withMetaVar.getRawRoot()).invoke(getUserRoleNamesSymbol, ((IFn)mergeVar.getRawRoot()).invoke(getUserRoleNamesVarMeta, RT.mapUniqueKeys(protocolKeyword, securityVar)))), new security$fn__4700(), ((IFn)internVar.getRawRoot()).invoke(nsVar.get(), ((IFn)withMetaVar.getRawRoot()).invoke(authorizedSymbol, ((IFn)mergeVar.getRawRoot()).invoke(authorizedVarMeta, RT.mapUniqueKeys(protocolKeyword, securityVar)))), new security$fn__4715(), ((IFn)internVar.getRawRoot()).invoke(nsVar.get(), ((IFn)withMetaVar.getRawRoot()).invoke(authenticateSymbol, ((IFn)mergeVar.getRawRoot()).invoke(authenticateVarMeta, RT.mapUniqueKeys(protocolKeyword, securityVar)))), new security$fn__4730(), ((IFn)internVar.getRawRoot()).invoke(nsVar.get(), ((IFn)withMetaVar.getRawRoot()).invoke(getRealmSymbol, ((IFn)mergeVar.getRawRoot()).invoke(getRealmVarMeta, RT.mapUniqueKeys(protocolKeyword, securityVar)))), new security$fn__4745())));
        ((IFn)resetMethodsVar.getRawRoot()).invoke(securityVar.getRawRoot());
        final AFn securitySymbol = security__init.securitySymbol;
    }
    
    static {
        // The order matters: __init0 fills the constants, pushNSandLoader sets up thread bindings,
        // and only then load runs. Any failure is rethrown as is, so class initialization fails
        // and the class cannot be used later in this JVM.
        try {
            __init0();
            // Pushes thread-local bindings for the current namespace and this class's loader, so
            // in-ns and intern during load affect only this thread's bindings.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.proto.security__init").getClassLoader());
            try {
                load();
            }
            finally {
                // Runs in finally, so the bindings pushed above are popped even when load throws;
                // without it they would stay on the thread.
                Var.popThreadBindings();
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * Callers write throw rethrow(t), so javac sees the statement end abruptly; the method itself
     * never returns.
     */
    private static final <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        // The cast to T is unchecked and erased, so the original Throwable, checked or not, is
        // thrown as is without any wrapping exception.
        throw (T)t;
    }
}
