/*
 * Defines the Clojure namespace com.ixsadex.apollo-admin.lib.zk, whose vars wrap an Apache Curator
 * ZooKeeper client, node caches, path-children caches and listeners. The static block first fills
 * every const__ field through __init0 and then __init1. It then pushes a namespace and
 * class-loader binding and calls load, which switches into the namespace and then, var by var,
 * attaches a metadata map and binds the root. Most roots are function objects from zk$ classes;
 * connection-states is bound to a keyword map over Curator's ConnectionState values. The static
 * fields are the only state shared between the init methods and load, so load must not run before
 * both init methods have filled them.
 */
package com.ixsadex.apollo_admin.lib;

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

import org.apache.curator.framework.state.ConnectionState;

/**
 * Holds the symbols, vars, keywords and metadata maps for the namespace
 * com.ixsadex.apollo-admin.lib.zk. The static block fills these fields, then binds every var in
 * that namespace to its function object or value.
 */
public class zk__init {
    /**
     * const__0 holds the clojure.core/in-ns var and const__1 the symbol naming this namespace;
     * load calls the first with the second before doing anything else.
     */
    public static Var const__0;
    public static AFn const__1;
    /**
     * Symbol for clojure.core, compared with const__1 in load to decide whether the transaction
     * step runs.
     */
    public static AFn const__2;
    /**
     * const__3 to const__9 belong to connection-states: the var, the :file, :column and :line
     * keywords, the column value, the line value and the metadata map that load attaches.
     * const__10 to const__14 are the five state keywords used as map keys.
     */
    public static Var const__3;
    public static Keyword const__4;
    public static Keyword const__5;
    public static Object const__6;
    public static Keyword const__7;
    public static Object const__8;
    public static AFn const__9;
    public static Keyword const__10;
    public static Keyword const__11;
    public static Keyword const__12;
    public static Keyword const__13;
    public static Keyword const__14;
    /**
     * const__15 to const__20 belong to new-client; const__17 and const__19 hold the :arglists and
     * :doc keywords, which first appear in its metadata.
     */
    public static Var const__15;
    public static Object const__16;
    public static Keyword const__17;
    public static Object const__18;
    public static Keyword const__19;
    public static AFn const__20;
    /**
     * From const__21 on, each var takes a run of four fields: the Var, a line value, an arglists
     * list and the full metadata map. Only the Var and the map are read by load.
     */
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
    public static Var const__37;
    public static Object const__38;
    public static Object const__39;
    public static AFn const__40;
    public static Var const__41;
    public static Object const__42;
    public static Object const__43;
    public static AFn const__44;
    public static Var const__45;
    public static Object const__46;
    public static Object const__47;
    public static AFn const__48;
    public static Var const__49;
    public static Object const__50;
    public static Object const__51;
    public static AFn const__52;
    public static Var const__53;
    public static Object const__54;
    public static Object const__55;
    public static AFn const__56;
    public static Var const__57;
    public static Object const__58;
    public static Object const__59;
    public static AFn const__60;
    public static Var const__61;
    public static Object const__62;
    public static Object const__63;
    public static AFn const__64;
    public static Var const__65;
    public static Object const__66;
    public static Object const__67;
    public static AFn const__68;
    public static Var const__69;
    public static Object const__70;
    public static Object const__71;
    public static AFn const__72;
    public static Var const__73;
    public static Object const__74;
    public static Object const__75;
    public static AFn const__76;
    public static Var const__77;
    public static Object const__78;
    public static Object const__79;
    public static AFn const__80;
    public static Var const__81;
    public static Object const__82;
    public static Object const__83;
    public static AFn const__84;
    public static Var const__85;
    public static Object const__86;
    public static Object const__87;
    public static AFn const__88;
    public static Var const__89;
    public static Object const__90;
    public static Object const__91;
    public static AFn const__92;
    public static Var const__93;
    public static Object const__94;
    public static Object const__95;
    public static AFn const__96;
    public static Var const__97;
    public static Object const__98;
    public static Object const__99;
    public static AFn const__100;
    public static Var const__101;
    public static Object const__102;
    public static Object const__103;
    public static AFn const__104;

    static {
        // The outer try catches every Throwable, checked or not, so any failure in the init
        // methods, the push, or load goes through sneakyThrow.
        try {
            // Must come first: load dereferences the const__ fields, which stay null until these
            // two calls assign them. A call on a null Var in load would fail with a
            // NullPointerException.
            __init0();
            __init1();
            // Load the namespace with this class's loader bound for the Clojure compiler
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.lib.zk__init").getClassLoader());
            // The inner try makes sure the bindings pushed just above are popped even when load
            // throws; without it the current thread would keep this namespace and loader bound.
            try {
                load();
            } finally {
                // Pops the one frame pushed by pushNSandLoader, so the namespace change that in-ns
                // makes inside load does not reach the caller.
                Var.popThreadBindings();
            }
        } catch (Throwable t) {
            // sneakyThrow never returns; the throw keyword makes that explicit. Because this runs
            // in a static initializer, the JVM reports a non-Error throwable as
            // ExceptionInInitializerError, and later uses of the class then fail with
            // NoClassDefFoundError.
            throw sneakyThrow(t);
        }
    }

    /**
     * Runs the namespace body in order: switch namespace, run the loading function, run the
     * transaction step, then define each var. Each var gets setMeta before bindRoot, so by the
     * time a root is visible its :doc and :arglists are already on the var. A second run of load
     * binds every root to a fresh object, replacing the previous ones.
     */
    public static void load() throws Exception {
        ((IFn) const__0.getRawRoot()).invoke(const__1);
        ((IFn) new zk$loading__4958__auto__()).invoke();
        // const__1 names this namespace and const__2 names clojure.core. Symbol.equals compares
        // both the namespace part and the name, so these two differ and the transaction step runs
        // on every load.
        if (!((Symbol) const__1).equals(const__2)) {
            // zk$fn__3545 runs as a Callable inside LockingTransaction.runInTransaction, so any
            // ref changes it makes commit together or are retried as a unit.
            LockingTransaction.runInTransaction((Callable) new zk$fn__3545());
        }
        // connection-states is the only var here bound to a value rather than a function object.
        Var connectionStates = const__3;
        // setMeta replaces the var's whole metadata map, here with :file, :column and :line only.
        connectionStates.setMeta((IPersistentMap) const__9);
        // Maps Clojure keywords to Curator ConnectionState constants; for example, a lookup of
        // :read-only gives ConnectionState.READ_ONLY and :lost gives ConnectionState.LOST. A
        // keyword outside these five yields nil. mapUniqueKeys does not check for duplicate keys,
        // and the five keywords here are distinct.
        connectionStates.bindRoot(RT.mapUniqueKeys(const__10, ConnectionState.CONNECTED, const__11, ConnectionState.READ_ONLY, const__12, ConnectionState.SUSPENDED, const__13, ConnectionState.RECONNECTED, const__14, ConnectionState.LOST));
        // new-client's metadata lists two arities, [conn-str] and [conn-str opts], plus a :doc
        // string; its root becomes a zk$new_client instance.
        Var newClient = const__15;
        newClient.setMeta((IPersistentMap) const__20);
        newClient.bindRoot(new zk$new_client());
        // start-client, close-client and connected? each take a single client argument according
        // to their arglists; only close-client carries a :doc entry.
        Var startClient = const__21;
        startClient.setMeta((IPersistentMap) const__24);
        startClient.bindRoot(new zk$start_client());
        Var closeClient = const__25;
        closeClient.setMeta((IPersistentMap) const__28);
        closeClient.bindRoot(new zk$close_client());
        Var connected = const__29;
        connected.setMeta((IPersistentMap) const__32);
        connected.bindRoot(new zk$connected_QMARK_());
        // add-connection-state-listener takes client and fun, and new-listener takes only fun.
        Var addConnectionStateListener = const__33;
        addConnectionStateListener.setMeta((IPersistentMap) const__36);
        addConnectionStateListener.bindRoot(new zk$add_connection_state_listener());
        Var newListener = const__37;
        newListener.setMeta((IPersistentMap) const__40);
        newListener.bindRoot(new zk$new_listener());
        // The add and remove node-cache listener vars share the same arglists, [nc listener].
        Var addNodeCacheListener = const__41;
        addNodeCacheListener.setMeta((IPersistentMap) const__44);
        addNodeCacheListener.bindRoot(new zk$add_node_cache_listener());
        Var removeNodeCacheListener = const__45;
        removeNodeCacheListener.setMeta((IPersistentMap) const__48);
        removeNodeCacheListener.bindRoot(new zk$remove_node_cache_listener());
        // create-node-cache takes zk and path, and the children-cache var below takes the same two
        // plus keyword options.
        Var createNodeCache = const__49;
        createNodeCache.setMeta((IPersistentMap) const__52);
        createNodeCache.bindRoot(new zk$create_node_cache());
        // Its arglists end in & {:keys [build-initial?]}, so build-initial? is passed as a
        // trailing keyword argument.
        Var createAndStartPathChildrenCache = const__53;
        createAndStartPathChildrenCache.setMeta((IPersistentMap) const__56);
        createAndStartPathChildrenCache.bindRoot(new zk$create_and_start_path_children_cache());
        Var closePathChildrenCache = const__57;
        closePathChildrenCache.setMeta((IPersistentMap) const__60);
        closePathChildrenCache.bindRoot(new zk$close_path_children_cache());
        // create-node's metadata records & [bytes]: bytes is an optional positional argument after
        // client and path. Its :doc says parents are created too.
        Var createNode = const__61;
        createNode.setMeta((IPersistentMap) const__64);
        createNode.bindRoot(new zk$create_node());
        Var deleteNode = const__65;
        deleteNode.setMeta((IPersistentMap) const__68);
        deleteNode.bindRoot(new zk$delete_node());
        // node-exists?'s :doc says it returns a stats map when the node exists.
        Var nodeExists = const__69;
        nodeExists.setMeta((IPersistentMap) const__72);
        nodeExists.bindRoot(new zk$node_exists_QMARK_());
        // set-data takes client, path and bytes, all required, and its :doc says the result is a
        // map.
        Var setData = const__73;
        setData.setMeta((IPersistentMap) const__76);
        setData.bindRoot(new zk$set_data());
        // get-data and get-children both take client and path; get-children's :doc says it returns
        // a vector of node names.
        Var getData = const__77;
        getData.setMeta((IPersistentMap) const__80);
        getData.bindRoot(new zk$get_data());
        Var getChildren = const__81;
        getChildren.setMeta((IPersistentMap) const__84);
        getChildren.bindRoot(new zk$get_children());
        // cache-close, cache-rebuild and cache-get-current-data each take one cache argument.
        Var cacheClose = const__85;
        cacheClose.setMeta((IPersistentMap) const__88);
        cacheClose.bindRoot(new zk$cache_close());
        Var cacheRebuild = const__89;
        cacheRebuild.setMeta((IPersistentMap) const__92);
        cacheRebuild.bindRoot(new zk$cache_rebuild());
        Var cacheGetCurrentData = const__93;
        cacheGetCurrentData.setMeta((IPersistentMap) const__96);
        cacheGetCurrentData.bindRoot(new zk$cache_get_current_data());
        // cache-item-get-data takes a single item; its metadata map is built in __init1.
        Var cacheItemGetData = const__97;
        cacheItemGetData.setMeta((IPersistentMap) const__100);
        cacheItemGetData.bindRoot(new zk$cache_item_get_data());
        // guaranteed-delete is defined last, and all of its fields come from __init1.
        Var guaranteedDelete = const__101;
        guaranteedDelete.setMeta((IPersistentMap) const__104);
        guaranteedDelete.bindRoot(new zk$guaranteed_delete());
    }

    /**
     * Resolves every var from connection-states through cache-item-get-data and builds their
     * metadata up to cache-item-get-data's arglists. RT.var interns a var in the named namespace
     * when it is absent, so each Var object exists before load binds it.
     */
    public static void __init0() {
        const__0 = (Var) RT.var("clojure.core", "in-ns");
        // Symbol.intern with a null namespace part gives an unqualified symbol, so equality with
        // const__2 depends on the name alone.
        const__1 = (AFn) Symbol.intern(null, "com.ixsadex.apollo-admin.lib.zk");
        const__2 = (AFn) Symbol.intern(null, "clojure.core");
        const__3 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "connection-states");
        const__4 = (Keyword) RT.keyword(null, "file");
        const__5 = (Keyword) RT.keyword(null, "column");
        // Integer literals assigned to Object fields are autoboxed to Integer.
        const__6 = 1;
        const__7 = (Keyword) RT.keyword(null, "line");
        const__8 = 16;
        const__9 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 16});
        const__10 = (Keyword) RT.keyword(null, "connected");
        const__11 = (Keyword) RT.keyword(null, "read-only");
        const__12 = (Keyword) RT.keyword(null, "suspended");
        const__13 = (Keyword) RT.keyword(null, "reconnected");
        const__14 = (Keyword) RT.keyword(null, "lost");
        const__15 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "new-client");
        const__16 = 23;
        const__17 = (Keyword) RT.keyword(null, "arglists");
        // arglists is a list holding one vector of parameter symbols per arity; here there are two
        // vectors, so two arities.
        const__18 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "conn-str")}), RT.vector(new Object[]{Symbol.intern(null, "conn-str"), Symbol.intern(null, "opts")})}));
        const__19 = (Keyword) RT.keyword(null, "doc");
        // Each metadata map repeats the :file, :column and :line entries and then adds :arglists
        // and, for some vars, :doc. RT.map builds the map from alternating keys and values.
        const__20 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 23, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "conn-str")}), RT.vector(new Object[]{Symbol.intern(null, "conn-str"), Symbol.intern(null, "opts")})})), RT.keyword(null, "doc"), "Creates and returns a new Curator client.\n   `conn-str is a standard ZK connection string."});
        const__21 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "start-client");
        const__22 = 37;
        const__23 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "client")})}));
        const__24 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 37, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "client")})}))});
        const__25 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "close-client");
        const__26 = 40;
        const__27 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "client")})}));
        const__28 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 40, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "client")})})), RT.keyword(null, "doc"), "Closes the client connection"});
        const__29 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "connected?");
        const__30 = 45;
        const__31 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "client")})}));
        const__32 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 45, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "client")})}))});
        const__33 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "add-connection-state-listener");
        const__34 = 50;
        const__35 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "client"), Symbol.intern(null, "fun")})}));
        const__36 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 50, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "client"), Symbol.intern(null, "fun")})}))});
        const__37 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "new-listener");
        const__38 = 56;
        const__39 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "fun")})}));
        const__40 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 56, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "fun")})}))});
        const__41 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "add-node-cache-listener");
        const__42 = 63;
        const__43 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "nc"), Symbol.intern(null, "listener")})}));
        const__44 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 63, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "nc"), Symbol.intern(null, "listener")})}))});
        const__45 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "remove-node-cache-listener");
        const__46 = 68;
        const__47 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "nc"), Symbol.intern(null, "listener")})}));
        const__48 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 68, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "nc"), Symbol.intern(null, "listener")})}))});
        const__49 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "create-node-cache");
        const__50 = 73;
        const__51 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "zk"), Symbol.intern(null, "path")})}));
        const__52 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 73, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "zk"), Symbol.intern(null, "path")})}))});
        const__53 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "create-and-start-path-children-cache");
        const__54 = 76;
        // The arglists vector holds & followed by the map {:keys [build-initial?]}, which records
        // a call shape such as (create-and-start-path-children-cache zk "/a" :build-initial?
        // true).
        const__55 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "zk"), Symbol.intern(null, "path"), Symbol.intern(null, "&"), RT.map(new Object[]{RT.keyword(null, "keys"), RT.vector(new Object[]{Symbol.intern(null, "build-initial?")})})})}));
        const__56 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 76, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "zk"), Symbol.intern(null, "path"), Symbol.intern(null, "&"), RT.map(new Object[]{RT.keyword(null, "keys"), RT.vector(new Object[]{Symbol.intern(null, "build-initial?")})})})}))});
        const__57 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "close-path-children-cache");
        const__58 = 83;
        const__59 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "node")})}));
        const__60 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 83, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "node")})}))});
        const__61 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "create-node");
        const__62 = 86;
        // The inner vector after & destructures the rest arguments, so only the first extra
        // argument binds to bytes.
        const__63 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "client"), Symbol.intern(null, "path"), Symbol.intern(null, "&"), RT.vector(new Object[]{Symbol.intern(null, "bytes")})})}));
        const__64 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 86, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "client"), Symbol.intern(null, "path"), Symbol.intern(null, "&"), RT.vector(new Object[]{Symbol.intern(null, "bytes")})})})), RT.keyword(null, "doc"), "Creates a ZK node AND parents if needed."});
        const__65 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "delete-node");
        const__66 = 94;
        const__67 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "client"), Symbol.intern(null, "path")})}));
        const__68 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 94, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "client"), Symbol.intern(null, "path")})})), RT.keyword(null, "doc"), "Deletes the specified ZK node"});
        const__69 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "node-exists?");
        const__70 = 99;
        const__71 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "client"), Symbol.intern(null, "path")})}));
        const__72 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 99, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "client"), Symbol.intern(null, "path")})})), RT.keyword(null, "doc"), "Returns a stats map if the node exists"});
        const__73 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "set-data");
        const__74 = 105;
        const__75 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "client"), Symbol.intern(null, "path"), Symbol.intern(null, "bytes")})}));
        const__76 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 105, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "client"), Symbol.intern(null, "path"), Symbol.intern(null, "bytes")})})), RT.keyword(null, "doc"), "Sets data to the specified node, returns a map result"});
        const__77 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "get-data");
        const__78 = 111;
        const__79 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "client"), Symbol.intern(null, "path")})}));
        const__80 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 111, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "client"), Symbol.intern(null, "path")})})), RT.keyword(null, "doc"), "Fetches the value from the given node/path"});
        const__81 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "get-children");
        const__82 = 118;
        const__83 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "client"), Symbol.intern(null, "path")})}));
        const__84 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 118, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "client"), Symbol.intern(null, "path")})})), RT.keyword(null, "doc"), "Returns a vector of node names for the given parent path"});
        const__85 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "cache-close");
        const__86 = 123;
        const__87 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "cache")})}));
        const__88 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 123, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "cache")})}))});
        const__89 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "cache-rebuild");
        const__90 = 126;
        const__91 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "cache")})}));
        const__92 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 126, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "cache")})}))});
        const__93 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "cache-get-current-data");
        const__94 = 129;
        const__95 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "cache")})}));
        const__96 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 129, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "cache")})}))});
        const__97 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "cache-item-get-data");
        const__98 = 132;
        const__99 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "item")})}));
    }

    /**
     * Builds the constants that __init0 leaves out: cache-item-get-data's metadata map and the
     * whole guaranteed-delete group. It does not read __init0's fields, but load reads const__100
     * and const__104, so it must run before load.
     */
    public static void __init1() {
        // Same shape as the other metadata maps: :file, :column 1, :line and :arglists [item],
        // with no :doc.
        const__100 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 132, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "item")})}))});
        const__101 = (Var) RT.var("com.ixsadex.apollo-admin.lib.zk", "guaranteed-delete");
        const__102 = 135;
        // guaranteed-delete has a single arity taking zk and path.
        const__103 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "zk"), Symbol.intern(null, "path")})}));
        const__104 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 135, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "zk"), Symbol.intern(null, "path")})}))});
    }

    // Rethrows any throwable unchecked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter T is unchecked and erased at run time, so the thrown
        // object is the one passed in, unwrapped and undeclared, even when it is a checked
        // exception.
        throw (T) thrown;
    }
}
