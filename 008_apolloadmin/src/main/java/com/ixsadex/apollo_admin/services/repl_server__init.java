/*
 * Loads the repl-server namespace and builds the NreplServer protocol at run time. The protocol
 * has three methods, start-server!, started? and stop-server!, and each takes only this. The
 * static initializer runs __init0 to prebuild every symbol, keyword, metadata map and class
 * reference. It then pushes thread bindings on this class's loader, runs load, and pops the
 * bindings in a finally block. load merges those prebuilt maps into the protocol var's root,
 * interns one var per method, resets the protocol's method tables, and binds the zero-argument
 * create function last.
 */
package com.ixsadex.apollo_admin.services;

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

public class repl_server__init {
    public static Var inNs;
    public static AFn nsSymbol;
    public static AFn clojureCoreSymbol;
    public static Var alterMeta;
    public static Var nreplServerVar;
    public static Var assoc;
    public static Keyword docKey;
    public static Var assertSameProtocol;
    /**
     * Holds the protocol's method symbols in the order started?, stop-server!, start-server!. Each
     * symbol carries :arglists ([this]) and :doc nil, and the list is handed to
     * assert-same-protocol.
     */
    public static ISeq specs;
    public static Var alterVarRoot;
    public static Var merge;
    public static Keyword onKey;
    public static AFn nreplServerClassSym;
    public static Keyword onInterfaceKey;
    public static Object nreplServerClass;
    /**
     * Holds the protocol map's base, which pairs :on-interface with the loaded class and :on with
     * its fully qualified symbol; load adds further keys to it with assoc.
     */
    public static AFn nreplServerMap;
    public static Keyword sigsKey;
    /**
     * Maps each method keyword to a description holding :doc nil, :arglists ([this]) and a :name
     * symbol carrying the same metadata that specs uses.
     */
    public static AFn sigsMap;
    public static Keyword varKey;
    public static Keyword methodMapKey;
    public static Keyword stopServerKey;
    public static Keyword startServerKey;
    public static Keyword startedKey;
    /**
     * Maps every method keyword to itself, because each protocol method name and its interface
     * method name are identical here.
     */
    public static AFn methodMap;
    public static Keyword methodBuildersKey;
    public static Var intern;
    public static Var nsVar;
    public static Var withMeta;
    public static AFn startServerSymMeta;
    public static AFn startServerMethodSpec;
    public static Keyword protocolKey;
    public static AFn startedSymMeta;
    public static AFn startedMethodSpec;
    public static AFn stopSymMeta;
    public static AFn stopMethodSpec;
    public static Var resetMethods;
    public static AFn nreplServerShortSym;
    public static Var createVar;
    public static Keyword fileKey;
    public static Keyword columnKey;
    public static Object columnValue;
    public static Keyword lineKey;
    public static Object lineValue;
    public static Keyword arglistsKey;
    public static Object arglists;
    public static AFn createMeta;

    static {
        try {
            // Must run first, because load reads almost every field assigned there.
            __init0();
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.services.repl_server__init").getClassLoader());
            try {
                load();
            } finally {
                Var.popThreadBindings();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * After switching namespaces, load sets :doc to nil in the NreplServer var's metadata. It then
     * calls assert-same-protocol through the Var itself, which invokes the var's current value.
     * alter-var-root merges the old root with nreplServerMap plus :sigs, :var, :method-map and
     * :method-builders. Each :method-builders key is a var interned in *ns*, which in-ns has just
     * made repl-server. Each value is the function object that follows it. -reset-methods must run
     * after that merge, because it reads the merged root.
     */
    public static void load() throws Exception {
        ((IFn) inNs.getRawRoot()).invoke(nsSymbol);
        (new repl_server$loading__4958__auto__()).invoke();
        // With the symbols from __init0 the two names never match, so the transaction always runs.
        if (!((Symbol) nsSymbol).equals(clojureCoreSymbol)) {
            LockingTransaction.runInTransaction((Callable) new repl_server$fn__6595());
        }
        (new repl_server$fn__6603()).invoke();
        ((IFn) alterMeta.getRawRoot()).invoke(nreplServerVar, assoc.getRawRoot(), docKey, null);
        ((IFn) assertSameProtocol).invoke(nreplServerVar, specs);
        ((IFn) alterVarRoot.getRawRoot()).invoke(nreplServerVar, merge.getRawRoot(), ((IFn) assoc.getRawRoot()).invoke(nreplServerMap, sigsKey, sigsMap, varKey, nreplServerVar, methodMapKey, methodMap, methodBuildersKey, RT.map(new Object[]{((IFn) intern.getRawRoot()).invoke(nsVar.get(), ((IFn) withMeta.getRawRoot()).invoke(startServerSymMeta, ((IFn) merge.getRawRoot()).invoke(startServerMethodSpec, RT.mapUniqueKeys(new Object[]{protocolKey, nreplServerVar})))), (new repl_server$fn__6606()), ((IFn) intern.getRawRoot()).invoke(nsVar.get(), ((IFn) withMeta.getRawRoot()).invoke(startedSymMeta, ((IFn) merge.getRawRoot()).invoke(startedMethodSpec, RT.mapUniqueKeys(new Object[]{protocolKey, nreplServerVar})))), (new repl_server$fn__6617()), ((IFn) intern.getRawRoot()).invoke(nsVar.get(), ((IFn) withMeta.getRawRoot()).invoke(stopSymMeta, ((IFn) merge.getRawRoot()).invoke(stopMethodSpec, RT.mapUniqueKeys(new Object[]{protocolKey, nreplServerVar})))), (new repl_server$fn__6628())})));
        ((IFn) resetMethods.getRawRoot()).invoke(nreplServerVar.getRawRoot());
        (new repl_server$fn__6640()).invoke();
        // Binding create comes last, after the protocol and its method vars exist.
        Var create = createVar;
        create.setMeta((IPersistentMap) createMeta);
        create.bindRoot(new repl_server$create());
    }

    /**
     * The try is needed because Class.forName throws the checked ClassNotFoundException; any
     * failure goes through rethrow unchanged.
     */
    public static void __init0() {
        try {
            inNs = (Var) RT.var("clojure.core", "in-ns");
            nsSymbol = (AFn) Symbol.intern(null, "com.ixsadex.apollo-admin.services.repl-server");
            clojureCoreSymbol = (AFn) Symbol.intern(null, "clojure.core");
            alterMeta = (Var) RT.var("clojure.core", "alter-meta!");
            nreplServerVar = (Var) RT.var("com.ixsadex.apollo-admin.services.repl-server", "NreplServer");
            assoc = (Var) RT.var("clojure.core", "assoc");
            docKey = (Keyword) RT.keyword(null, "doc");
            assertSameProtocol = (Var) RT.var("clojure.core", "assert-same-protocol");
            specs = (ISeq) PersistentList.create(Arrays.asList(new Object[]{((IObj) Symbol.intern(null, "started?")).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "this")})})), RT.keyword(null, "doc"), null})), ((IObj) Symbol.intern(null, "stop-server!")).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "this")})})), RT.keyword(null, "doc"), null})), ((IObj) Symbol.intern(null, "start-server!")).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "this")})})), RT.keyword(null, "doc"), null}))}));
            alterVarRoot = (Var) RT.var("clojure.core", "alter-var-root");
            merge = (Var) RT.var("clojure.core", "merge");
            onKey = (Keyword) RT.keyword(null, "on");
            nreplServerClassSym = (AFn) Symbol.intern(null, "com.ixsadex.apollo_admin.services.repl_server.NreplServer");
            onInterfaceKey = (Keyword) RT.keyword(null, "on-interface");
            // Requires the NreplServer class to be loadable from here. If it is not,
            // initialization of this class fails.
            nreplServerClass = Class.forName("com.ixsadex.apollo_admin.services.repl_server.NreplServer");
            // Builds the same class and symbol again instead of reading the two fields above, so a
            // rename must change all four places.
            nreplServerMap = (AFn) RT.map(new Object[]{RT.keyword(null, "on-interface"), Class.forName("com.ixsadex.apollo_admin.services.repl_server.NreplServer"), RT.keyword(null, "on"), Symbol.intern(null, "com.ixsadex.apollo_admin.services.repl_server.NreplServer")});
            sigsKey = (Keyword) RT.keyword(null, "sigs");
            sigsMap = (AFn) RT.map(new Object[]{RT.keyword(null, "started?"), RT.map(new Object[]{RT.keyword(null, "doc"), null, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "this")})})), RT.keyword(null, "name"), ((IObj) Symbol.intern(null, "started?")).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "this")})})), RT.keyword(null, "doc"), null}))}), RT.keyword(null, "stop-server!"), RT.map(new Object[]{RT.keyword(null, "doc"), null, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "this")})})), RT.keyword(null, "name"), ((IObj) Symbol.intern(null, "stop-server!")).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "this")})})), RT.keyword(null, "doc"), null}))}), RT.keyword(null, "start-server!"), RT.map(new Object[]{RT.keyword(null, "doc"), null, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "this")})})), RT.keyword(null, "name"), ((IObj) Symbol.intern(null, "start-server!")).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "this")})})), RT.keyword(null, "doc"), null}))})});
            varKey = (Keyword) RT.keyword(null, "var");
            methodMapKey = (Keyword) RT.keyword(null, "method-map");
            stopServerKey = (Keyword) RT.keyword(null, "stop-server!");
            startServerKey = (Keyword) RT.keyword(null, "start-server!");
            startedKey = (Keyword) RT.keyword(null, "started?");
            methodMap = (AFn) RT.map(new Object[]{RT.keyword(null, "stop-server!"), RT.keyword(null, "stop-server!"), RT.keyword(null, "start-server!"), RT.keyword(null, "start-server!"), RT.keyword(null, "started?"), RT.keyword(null, "started?")});
            methodBuildersKey = (Keyword) RT.keyword(null, "method-builders");
            // clojure.core/intern with two arguments creates or finds a var named by the symbol,
            // and that var takes on the symbol's metadata. load relies on this behaviour to build
            // each method var's metadata.
            intern = (Var) RT.var("clojure.core", "intern");
            // load reads this var with get, not getRawRoot, so it sees the thread binding that
            // in-ns has just set.
            nsVar = (Var) RT.var("clojure.core", "*ns*");
            withMeta = (Var) RT.var("clojure.core", "with-meta");
            // Example: with-meta replaces this symbol's metadata with startServerMethodSpec merged
            // with {:protocol #'NreplServer}. intern then creates a start-server! var whose
            // metadata is {:doc nil, :arglists ([this]), :name start-server!, :protocol
            // #'NreplServer}.
            startServerSymMeta = (AFn) ((IObj) Symbol.intern(null, "start-server!")).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "this")})})), RT.keyword(null, "doc"), null}));
            startServerMethodSpec = (AFn) RT.map(new Object[]{RT.keyword(null, "doc"), null, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "this")})})), RT.keyword(null, "name"), ((IObj) Symbol.intern(null, "start-server!")).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "this")})})), RT.keyword(null, "doc"), null}))});
            protocolKey = (Keyword) RT.keyword(null, "protocol");
            // Follows the same pattern as the start-server! pair, applied to started?.
            startedSymMeta = (AFn) ((IObj) Symbol.intern(null, "started?")).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "this")})})), RT.keyword(null, "doc"), null}));
            startedMethodSpec = (AFn) RT.map(new Object[]{RT.keyword(null, "doc"), null, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "this")})})), RT.keyword(null, "name"), ((IObj) Symbol.intern(null, "started?")).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "this")})})), RT.keyword(null, "doc"), null}))});
            // Follows the same pattern again, applied to stop-server!.
            stopSymMeta = (AFn) ((IObj) Symbol.intern(null, "stop-server!")).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "this")})})), RT.keyword(null, "doc"), null}));
            stopMethodSpec = (AFn) RT.map(new Object[]{RT.keyword(null, "doc"), null, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "this")})})), RT.keyword(null, "name"), ((IObj) Symbol.intern(null, "stop-server!")).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "this")})})), RT.keyword(null, "doc"), null}))});
            // Named by its exact clojure.core name with the leading dash; load calls it with the
            // protocol var's root after that root has been merged.
            resetMethods = (Var) RT.var("clojure.core", "-reset-methods");
            nreplServerShortSym = (AFn) Symbol.intern(null, "NreplServer");
            createVar = (Var) RT.var("com.ixsadex.apollo-admin.services.repl-server", "create");
            fileKey = (Keyword) RT.keyword(null, "file");
            columnKey = (Keyword) RT.keyword(null, "column");
            columnValue = 1;
            lineKey = (Keyword) RT.keyword(null, "line");
            lineValue = 39;
            arglistsKey = (Keyword) RT.keyword(null, "arglists");
            arglists = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}));
            // The empty vector inside the list marks create as a zero-argument function.
            createMeta = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/services/repl_server.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 39, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}))});
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Passes any Throwable through as is; the static initializer and __init0 both throw what it
     * returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
