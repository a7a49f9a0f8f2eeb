/*
 * Loads the Clojure namespace com.ixsadex.apollo-admin.proto.db from Java and registers its Db
 * protocol. The static initializer first runs __init0, which fills the static fields with
 * clojure.core vars, keywords, symbols carrying arglist metadata, and maps describing each
 * protocol method. It then pushes a thread-binding frame for the namespace and class loader, runs
 * load, and pops that frame even if load throws. load switches into the namespace and runs several
 * function objects. It then turns the Db var's root into a full protocol map, interns one var per
 * method and resets their dispatch.
 */
package com.ixsadex.apollo_admin.proto;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IObj;
import clojure.lang.IPersistentMap;
import clojure.lang.IPersistentVector;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.LockingTransaction;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Util;
import clojure.lang.Var;

import java.util.Arrays;
import java.util.List;

/**
 * Loader class for the namespace com.ixsadex.apollo-admin.proto.db, which defines the Db
 * protocol with ten methods. Running its static initializer loads the namespace once per class
 * loader. Every field below is filled by __init0 before load reads any of them.
 */
public class db__init {
    /**
     * Most functions are called through getRawRoot, so load uses each function's root value and
     * ignores any thread-local rebinding. ASSERT_SAME_PROTOCOL is the exception: it is invoked
     * through the Var itself, which follows the current binding.
     */
    public static Var IN_NS;
    /**
     * Argument to in-ns at the start of load, which makes this namespace current for the rest of
     * the load.
     */
    public static AFn NS_SYMBOL;
    /**
     * Compared with NS_SYMBOL in load to decide whether the transaction step runs.
     */
    public static AFn CLOJURE_CORE_SYMBOL;
    public static Var ALTER_META;
    /**
     * The protocol's var. load replaces its root with the merged protocol map, and every method
     * var points back to it through :protocol metadata.
     */
    public static Var DB_VAR;
    public static Var ASSOC;
    public static Keyword DOC_KEYWORD;
    public static Var ASSERT_SAME_PROTOCOL;
    /**
     * The method names as a list of symbols, each carrying :arglists and a nil :doc. They are
     * handed to assert-same-protocol before any method var is interned.
     */
    public static ISeq PROTOCOL_METHODS;
    public static Var ALTER_VAR_ROOT;
    public static Var MERGE;
    public static Keyword ON_KEYWORD;
    public static AFn DB_CLASS_SYMBOL;
    public static Keyword ON_INTERFACE_KEYWORD;
    public static Object DB_INTERFACE;
    /**
     * Starting protocol map holding :on-interface (the Db class) and :on (its fully qualified
     * symbol). load extends it with assoc before merging the result into the Db var.
     */
    public static AFn PROTOCOL_MAP;
    public static Keyword SIGS_KEYWORD;
    /**
     * Per-method signature map keyed by method keyword; each value has :doc nil, :arglists and
     * :name. For example, :update-by-id! maps to arglists ([_ type id data]), whose first element
     * is the receiver.
     */
    public static AFn SIGS;
    public static Keyword VAR_KEYWORD;
    public static Keyword METHOD_MAP_KEYWORD;
    public static Keyword KW_CONNECTED_Q;
    public static Keyword KW_COLLECTION_EXISTS_Q;
    public static Keyword KW_INSERT;
    public static Keyword KW_QUERY_ONE;
    public static Keyword KW_CREATE_COLLECTIONS;
    public static Keyword KW_GET_BY_ID;
    public static Keyword KW_UPDATE_BY_ID;
    public static Keyword KW_QUERY;
    public static Keyword KW_DELETE_BY_ID;
    public static Keyword KW_REFRESH;
    /**
     * Method keyword to method keyword, stored under :method-map in the protocol map.
     */
    public static AFn METHOD_MAP;
    public static Keyword METHOD_BUILDERS_KEYWORD;
    public static Var INTERN;
    /**
     * *ns*, read with get() so that intern sees the thread binding set by in-ns at the start of
     * load, not the root namespace.
     */
    public static Var CURRENT_NS;
    public static Var WITH_META;
    /**
     * Each method has a _SYM and _SPEC pair. The symbol carries {:arglists, :doc nil} metadata,
     * and the spec map holds :doc, :arglists and :name. load merges {:protocol Db var} into the
     * spec and attaches the result to the symbol with with-meta.
     */
    public static AFn CREATE_COLLECTIONS_SYM;
    public static AFn CREATE_COLLECTIONS_SPEC;
    public static Keyword PROTOCOL_KEYWORD;
    public static AFn QUERY_SYM;
    public static AFn QUERY_SPEC;
    public static AFn DELETE_BY_ID_SYM;
    public static AFn DELETE_BY_ID_SPEC;
    public static AFn UPDATE_BY_ID_SYM;
    public static AFn UPDATE_BY_ID_SPEC;
    public static AFn QUERY_ONE_SYM;
    public static AFn QUERY_ONE_SPEC;
    public static AFn COLLECTION_EXISTS_SYM;
    public static AFn COLLECTION_EXISTS_SPEC;
    public static AFn GET_BY_ID_SYM;
    public static AFn GET_BY_ID_SPEC;
    public static AFn INSERT_SYM;
    public static AFn INSERT_SPEC;
    public static AFn CONNECTED_SYM;
    public static AFn CONNECTED_SPEC;
    public static AFn REFRESH_SYM;
    public static AFn REFRESH_SPEC;
    /**
     * Called last in load, with the Db root as it stands after the merge.
     */
    public static Var RESET_METHODS;
    public static AFn DB_SYMBOL;
    
    static {
        try {
            // __init0 runs before any binding is pushed, so a failure while building constants
            // never leaves a binding frame on the thread.
            __init0();
            // pushNSandLoader pushes a thread-binding frame that includes *ns* and this class's
            // loader. in-ns in load changes *ns* with a set, which only succeeds while *ns* has a
            // thread binding, so this push must come before load.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.proto.db__init").getClassLoader());
            
            try {
                load();
            } finally {
                // Pops the frame pushed above whether load returns or throws, restoring the
                // caller's bindings. Exactly one pop pairs with the one push.
                Var.popThreadBindings();
            }
        } catch (Throwable t) {
            // Util.sneakyThrow rethrows the original Throwable without wrapping, checked
            // exceptions included. Class initialization then fails, and later uses of this class
            // raise NoClassDefFoundError instead of retrying the load.
            throw Util.sneakyThrow(t);
        }
    }

    /**
     * Each step depends on state set by an earlier one. in-ns makes this namespace current, and
     * the intern calls later read that current namespace. The protocol map is merged into Db's
     * root before -reset-methods reads that root. Moving the intern calls before in-ns would
     * create the method vars in whatever namespace was current instead.
     */
    public static void load() throws Exception {
        ((IFn)IN_NS.getRawRoot()).invoke(NS_SYMBOL);
        new db$loading__4958__auto__().invoke();
        // NS_SYMBOL names com.ixsadex.apollo-admin.proto.db, so the comparison with clojure.core
        // is false and the transaction below runs on every load.
        if (!((Symbol) NS_SYMBOL).equals(CLOJURE_CORE_SYMBOL)) {
            // runInTransaction executes the function inside an STM transaction, which may retry on
            // conflict, so the function's body can run more than once.
            LockingTransaction.runInTransaction(new db$fn__2845());
        }
        // After this call, load clears :doc in the Db var's metadata through alter-meta! with
        // assoc, then passes the var and PROTOCOL_METHODS to assert-same-protocol. It then builds
        // the method-builders map. For each of the ten methods, intern finds or creates a var in
        // the current *ns* named by the symbol, and that var is paired with a builder function
        // object.
        new db$fn__2867().invoke();
        
        ((IFn)ALTER_META.getRawRoot()).invoke(DB_VAR, ASSOC.getRawRoot(), DOC_KEYWORD, (Object)null);
        
        ((IFn)ASSERT_SAME_PROTOCOL).invoke(DB_VAR, PROTOCOL_METHODS);
        
        // Merge the protocol description (sigs, var, method map and method builders) into the Db var
        ((IFn)ALTER_VAR_ROOT.getRawRoot()).invoke(DB_VAR, MERGE.getRawRoot(), ((IFn)ASSOC.getRawRoot()).invoke(PROTOCOL_MAP, SIGS_KEYWORD, SIGS, VAR_KEYWORD, DB_VAR, METHOD_MAP_KEYWORD, METHOD_MAP, METHOD_BUILDERS_KEYWORD, RT.map(((IFn)INTERN.getRawRoot()).invoke(CURRENT_NS.get(), ((IFn)WITH_META.getRawRoot()).invoke(CREATE_COLLECTIONS_SYM, ((IFn)MERGE.getRawRoot()).invoke(CREATE_COLLECTIONS_SPEC, RT.mapUniqueKeys(PROTOCOL_KEYWORD, DB_VAR)))), new db$fn__2870(), ((IFn)INTERN.getRawRoot()).invoke(CURRENT_NS.get(), ((IFn)WITH_META.getRawRoot()).invoke(QUERY_SYM, ((IFn)MERGE.getRawRoot()).invoke(QUERY_SPEC, RT.mapUniqueKeys(PROTOCOL_KEYWORD, DB_VAR)))), new db$fn__2881(), ((IFn)INTERN.getRawRoot()).invoke(CURRENT_NS.get(), ((IFn)WITH_META.getRawRoot()).invoke(DELETE_BY_ID_SYM, ((IFn)MERGE.getRawRoot()).invoke(DELETE_BY_ID_SPEC, RT.mapUniqueKeys(PROTOCOL_KEYWORD, DB_VAR)))), new db$fn__2898(), ((IFn)INTERN.getRawRoot()).invoke(CURRENT_NS.get(), ((IFn)WITH_META.getRawRoot()).invoke(UPDATE_BY_ID_SYM, ((IFn)MERGE.getRawRoot()).invoke(UPDATE_BY_ID_SPEC, RT.mapUniqueKeys(PROTOCOL_KEYWORD, DB_VAR)))), new db$fn__2913(), ((IFn)INTERN.getRawRoot()).invoke(CURRENT_NS.get(), ((IFn)WITH_META.getRawRoot()).invoke(QUERY_ONE_SYM, ((IFn)MERGE.getRawRoot()).invoke(QUERY_ONE_SPEC, RT.mapUniqueKeys(PROTOCOL_KEYWORD, DB_VAR)))), new db$fn__2930(), ((IFn)INTERN.getRawRoot()).invoke(CURRENT_NS.get(), ((IFn)WITH_META.getRawRoot()).invoke(COLLECTION_EXISTS_SYM, ((IFn)MERGE.getRawRoot()).invoke(COLLECTION_EXISTS_SPEC, RT.mapUniqueKeys(PROTOCOL_KEYWORD, DB_VAR)))), new db$fn__2945(), ((IFn)INTERN.getRawRoot()).invoke(CURRENT_NS.get(), ((IFn)WITH_META.getRawRoot()).invoke(GET_BY_ID_SYM, ((IFn)MERGE.getRawRoot()).invoke(GET_BY_ID_SPEC, RT.mapUniqueKeys(PROTOCOL_KEYWORD, DB_VAR)))), new db$fn__2958(), ((IFn)INTERN.getRawRoot()).invoke(CURRENT_NS.get(), ((IFn)WITH_META.getRawRoot()).invoke(INSERT_SYM, ((IFn)MERGE.getRawRoot()).invoke(INSERT_SPEC, RT.mapUniqueKeys(PROTOCOL_KEYWORD, DB_VAR)))), new db$fn__2973(), ((IFn)INTERN.getRawRoot()).invoke(CURRENT_NS.get(), ((IFn)WITH_META.getRawRoot()).invoke(CONNECTED_SYM, ((IFn)MERGE.getRawRoot()).invoke(CONNECTED_SPEC, RT.mapUniqueKeys(PROTOCOL_KEYWORD, DB_VAR)))), new db$fn__2988(), ((IFn)INTERN.getRawRoot()).invoke(CURRENT_NS.get(), ((IFn)WITH_META.getRawRoot()).invoke(REFRESH_SYM, ((IFn)MERGE.getRawRoot()).invoke(REFRESH_SPEC, RT.mapUniqueKeys(PROTOCOL_KEYWORD, DB_VAR)))), new db$fn__2999())));
        ((IFn)RESET_METHODS.getRawRoot()).invoke(DB_VAR.getRawRoot());
        final AFn db = DB_SYMBOL;
    }
    
    /**
     * RT.var finds or creates the namespace and the var by name, so fields such as DB_VAR hold Var
     * objects here, before load gives them values. Symbols and keywords are interned by name, so
     * equal names give equal keys in the maps built below.
     */
    public static void __init0() {
        try {
            IN_NS = (Var)RT.var("clojure.core", "in-ns");
            // The namespace symbol uses the hyphenated form apollo-admin, while every
            // Class.forName string below uses apollo_admin. The two spellings are not
            // interchangeable.
            NS_SYMBOL = (AFn)Symbol.intern((String)null, "com.ixsadex.apollo-admin.proto.db");
            CLOJURE_CORE_SYMBOL = (AFn)Symbol.intern((String)null, "clojure.core");
            ALTER_META = (Var)RT.var("clojure.core", "alter-meta!");
            // The Db var handle. RT.var creates it if absent, so this same Var object is the one
            // every later step in load refers to.
            DB_VAR = (Var)RT.var("com.ixsadex.apollo-admin.proto.db", "Db");
            ASSOC = (Var)RT.var("clojure.core", "assoc");
            DOC_KEYWORD = (Keyword)RT.keyword((String)null, "doc");
            ASSERT_SAME_PROTOCOL = (Var)RT.var("clojure.core", "assert-same-protocol");
            // Symbols in the order connected?, collection-exists?, insert!, query-one,
            // create-collections!, get-by-id, update-by-id!, query, delete-by-id!, refresh!. Each
            // arglist vector counts the receiver: connected? takes [this], one parameter, while
            // query takes [_ type criteria opts], four.
            PROTOCOL_METHODS = (ISeq)PersistentList.create(Arrays.asList(new Object[] { ((IObj)Symbol.intern((String)null, "connected?")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "this") }) })), RT.keyword((String)null, "doc"), null)), ((IObj)Symbol.intern((String)null, "collection-exists?")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type") }) })), RT.keyword((String)null, "doc"), null)), ((IObj)Symbol.intern((String)null, "insert!")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "data") }) })), RT.keyword((String)null, "doc"), null)), ((IObj)Symbol.intern((String)null, "query-one")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "criteria") }) })), RT.keyword((String)null, "doc"), null)), ((IObj)Symbol.intern((String)null, "create-collections!")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_") }) })), RT.keyword((String)null, "doc"), null)), ((IObj)Symbol.intern((String)null, "get-by-id")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "id") }) })), RT.keyword((String)null, "doc"), null)), ((IObj)Symbol.intern((String)null, "update-by-id!")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "id"), Symbol.intern((String)null, "data") }) })), RT.keyword((String)null, "doc"), null)), ((IObj)Symbol.intern((String)null, "query")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "criteria"), Symbol.intern((String)null, "opts") }) })), RT.keyword((String)null, "doc"), null)), ((IObj)Symbol.intern((String)null, "delete-by-id!")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "id") }) })), RT.keyword((String)null, "doc"), null)), ((IObj)Symbol.intern((String)null, "refresh!")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_") }) })), RT.keyword((String)null, "doc"), null)) }));
            ALTER_VAR_ROOT = (Var)RT.var("clojure.core", "alter-var-root");
            MERGE = (Var)RT.var("clojure.core", "merge");
            ON_KEYWORD = (Keyword)RT.keyword((String)null, "on");
            DB_CLASS_SYMBOL = (AFn)Symbol.intern((String)null, "com.ixsadex.apollo_admin.proto.db.Db");
            ON_INTERFACE_KEYWORD = (Keyword)RT.keyword((String)null, "on-interface");
            // Single-argument Class.forName resolves through the loader that defined this class,
            // so the Db interface must be visible to that loader. Otherwise the
            // ClassNotFoundException leaves through the catch at the end of this method.
            DB_INTERFACE = Class.forName("com.ixsadex.apollo_admin.proto.db.Db");
            // The :on-interface value is the Class object itself. :on is a symbol spelled with the
            // underscore package name, matching the class name rather than the namespace name.
            PROTOCOL_MAP = (AFn)RT.map(RT.keyword((String)null, "on-interface"), Class.forName("com.ixsadex.apollo_admin.proto.db.Db"), RT.keyword((String)null, "on"), Symbol.intern((String)null, "com.ixsadex.apollo_admin.proto.db.Db"));
            SIGS_KEYWORD = (Keyword)RT.keyword((String)null, "sigs");
            // Keys are method keywords. Each value repeats the method's arglists and holds :name
            // as a symbol carrying the same metadata used in PROTOCOL_METHODS. Example: :get-by-id
            // maps to {:doc nil, :arglists ([_ type id]), :name get-by-id}.
            SIGS = (AFn)RT.map(RT.keyword((String)null, "connected?"), RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "this") }) })), RT.keyword((String)null, "name"), ((IObj)Symbol.intern((String)null, "connected?")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "this") }) })), RT.keyword((String)null, "doc"), null))), RT.keyword((String)null, "collection-exists?"), RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type") }) })), RT.keyword((String)null, "name"), ((IObj)Symbol.intern((String)null, "collection-exists?")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type") }) })), RT.keyword((String)null, "doc"), null))), RT.keyword((String)null, "insert!"), RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "data") }) })), RT.keyword((String)null, "name"), ((IObj)Symbol.intern((String)null, "insert!")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "data") }) })), RT.keyword((String)null, "doc"), null))), RT.keyword((String)null, "query-one"), RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "criteria") }) })), RT.keyword((String)null, "name"), ((IObj)Symbol.intern((String)null, "query-one")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "criteria") }) })), RT.keyword((String)null, "doc"), null))), RT.keyword((String)null, "create-collections!"), RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_") }) })), RT.keyword((String)null, "name"), ((IObj)Symbol.intern((String)null, "create-collections!")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_") }) })), RT.keyword((String)null, "doc"), null))), RT.keyword((String)null, "get-by-id"), RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "id") }) })), RT.keyword((String)null, "name"), ((IObj)Symbol.intern((String)null, "get-by-id")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "id") }) })), RT.keyword((String)null, "doc"), null))), RT.keyword((String)null, "update-by-id!"), RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "id"), Symbol.intern((String)null, "data") }) })), RT.keyword((String)null, "name"), ((IObj)Symbol.intern((String)null, "update-by-id!")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "id"), Symbol.intern((String)null, "data") }) })), RT.keyword((String)null, "doc"), null))), RT.keyword((String)null, "query"), RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "criteria"), Symbol.intern((String)null, "opts") }) })), RT.keyword((String)null, "name"), ((IObj)Symbol.intern((String)null, "query")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "criteria"), Symbol.intern((String)null, "opts") }) })), RT.keyword((String)null, "doc"), null))), RT.keyword((String)null, "delete-by-id!"), RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "id") }) })), RT.keyword((String)null, "name"), ((IObj)Symbol.intern((String)null, "delete-by-id!")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "id") }) })), RT.keyword((String)null, "doc"), null))), RT.keyword((String)null, "refresh!"), RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_") }) })), RT.keyword((String)null, "name"), ((IObj)Symbol.intern((String)null, "refresh!")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_") }) })), RT.keyword((String)null, "doc"), null))));
            VAR_KEYWORD = (Keyword)RT.keyword((String)null, "var");
            METHOD_MAP_KEYWORD = (Keyword)RT.keyword((String)null, "method-map");
            KW_CONNECTED_Q = (Keyword)RT.keyword((String)null, "connected?");
            KW_COLLECTION_EXISTS_Q = (Keyword)RT.keyword((String)null, "collection-exists?");
            KW_INSERT = (Keyword)RT.keyword((String)null, "insert!");
            KW_QUERY_ONE = (Keyword)RT.keyword((String)null, "query-one");
            KW_CREATE_COLLECTIONS = (Keyword)RT.keyword((String)null, "create-collections!");
            KW_GET_BY_ID = (Keyword)RT.keyword((String)null, "get-by-id");
            KW_UPDATE_BY_ID = (Keyword)RT.keyword((String)null, "update-by-id!");
            KW_QUERY = (Keyword)RT.keyword((String)null, "query");
            KW_DELETE_BY_ID = (Keyword)RT.keyword((String)null, "delete-by-id!");
            KW_REFRESH = (Keyword)RT.keyword((String)null, "refresh!");
            // Twenty arguments form ten key/value pairs in which key and value are the same
            // keyword, e.g. :query-one to :query-one.
            METHOD_MAP = (AFn)RT.map(RT.keyword((String)null, "connected?"), RT.keyword((String)null, "connected?"), RT.keyword((String)null, "collection-exists?"), RT.keyword((String)null, "collection-exists?"), RT.keyword((String)null, "insert!"), RT.keyword((String)null, "insert!"), RT.keyword((String)null, "query-one"), RT.keyword((String)null, "query-one"), RT.keyword((String)null, "create-collections!"), RT.keyword((String)null, "create-collections!"), RT.keyword((String)null, "get-by-id"), RT.keyword((String)null, "get-by-id"), RT.keyword((String)null, "update-by-id!"), RT.keyword((String)null, "update-by-id!"), RT.keyword((String)null, "query"), RT.keyword((String)null, "query"), RT.keyword((String)null, "delete-by-id!"), RT.keyword((String)null, "delete-by-id!"), RT.keyword((String)null, "refresh!"), RT.keyword((String)null, "refresh!"));
            METHOD_BUILDERS_KEYWORD = (Keyword)RT.keyword((String)null, "method-builders");
            // intern, given a symbol with metadata, gives the found or created var that metadata.
            // This is how the :protocol entry merged in load ends up on each method var.
            INTERN = (Var)RT.var("clojure.core", "intern");
            CURRENT_NS = (Var)RT.var("clojure.core", "*ns*");
            // with-meta replaces a value's metadata instead of adding to it, which is why load
            // merges the spec map first and then attaches the whole result.
            WITH_META = (Var)RT.var("clojure.core", "with-meta");
            // Example for create-collections!: the symbol starts with {:arglists ([_]), :doc nil}.
            // After load merges the SPEC with {:protocol Db var} and re-attaches it, the interned
            // var's metadata holds :doc nil, :arglists ([_]), :name and :protocol.
            CREATE_COLLECTIONS_SYM = (AFn)((IObj)Symbol.intern((String)null, "create-collections!")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_") }) })), RT.keyword((String)null, "doc"), null));
            CREATE_COLLECTIONS_SPEC = (AFn)RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_") }) })), RT.keyword((String)null, "name"), ((IObj)Symbol.intern((String)null, "create-collections!")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_") }) })), RT.keyword((String)null, "doc"), null)));
            // Key placed in each method var's metadata, with DB_VAR as its value.
            PROTOCOL_KEYWORD = (Keyword)RT.keyword((String)null, "protocol");
            // query's arglist has four parameters: _, type, criteria and opts.
            QUERY_SYM = (AFn)((IObj)Symbol.intern((String)null, "query")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "criteria"), Symbol.intern((String)null, "opts") }) })), RT.keyword((String)null, "doc"), null));
            QUERY_SPEC = (AFn)RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "criteria"), Symbol.intern((String)null, "opts") }) })), RT.keyword((String)null, "name"), ((IObj)Symbol.intern((String)null, "query")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "criteria"), Symbol.intern((String)null, "opts") }) })), RT.keyword((String)null, "doc"), null)));
            // delete-by-id! shares the [_ type id] arglist with get-by-id; the two SPEC maps
            // differ only in :name.
            DELETE_BY_ID_SYM = (AFn)((IObj)Symbol.intern((String)null, "delete-by-id!")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "id") }) })), RT.keyword((String)null, "doc"), null));
            DELETE_BY_ID_SPEC = (AFn)RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "id") }) })), RT.keyword((String)null, "name"), ((IObj)Symbol.intern((String)null, "delete-by-id!")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "id") }) })), RT.keyword((String)null, "doc"), null)));
            // update-by-id! extends that arglist with data, giving [_ type id data].
            UPDATE_BY_ID_SYM = (AFn)((IObj)Symbol.intern((String)null, "update-by-id!")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "id"), Symbol.intern((String)null, "data") }) })), RT.keyword((String)null, "doc"), null));
            UPDATE_BY_ID_SPEC = (AFn)RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "id"), Symbol.intern((String)null, "data") }) })), RT.keyword((String)null, "name"), ((IObj)Symbol.intern((String)null, "update-by-id!")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "id"), Symbol.intern((String)null, "data") }) })), RT.keyword((String)null, "doc"), null)));
            // query-one has query's arglist without opts: [_ type criteria].
            QUERY_ONE_SYM = (AFn)((IObj)Symbol.intern((String)null, "query-one")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "criteria") }) })), RT.keyword((String)null, "doc"), null));
            QUERY_ONE_SPEC = (AFn)RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "criteria") }) })), RT.keyword((String)null, "name"), ((IObj)Symbol.intern((String)null, "query-one")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "criteria") }) })), RT.keyword((String)null, "doc"), null)));
            // collection-exists? takes two parameters, [_ type].
            COLLECTION_EXISTS_SYM = (AFn)((IObj)Symbol.intern((String)null, "collection-exists?")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type") }) })), RT.keyword((String)null, "doc"), null));
            COLLECTION_EXISTS_SPEC = (AFn)RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type") }) })), RT.keyword((String)null, "name"), ((IObj)Symbol.intern((String)null, "collection-exists?")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type") }) })), RT.keyword((String)null, "doc"), null)));
            GET_BY_ID_SYM = (AFn)((IObj)Symbol.intern((String)null, "get-by-id")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "id") }) })), RT.keyword((String)null, "doc"), null));
            GET_BY_ID_SPEC = (AFn)RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "id") }) })), RT.keyword((String)null, "name"), ((IObj)Symbol.intern((String)null, "get-by-id")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "id") }) })), RT.keyword((String)null, "doc"), null)));
            // insert! takes [_ type data], three parameters counting the receiver.
            INSERT_SYM = (AFn)((IObj)Symbol.intern((String)null, "insert!")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "data") }) })), RT.keyword((String)null, "doc"), null));
            INSERT_SPEC = (AFn)RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "data") }) })), RT.keyword((String)null, "name"), ((IObj)Symbol.intern((String)null, "insert!")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_"), Symbol.intern((String)null, "type"), Symbol.intern((String)null, "data") }) })), RT.keyword((String)null, "doc"), null)));
            // connected? is the only method whose receiver is named this rather than _.
            CONNECTED_SYM = (AFn)((IObj)Symbol.intern((String)null, "connected?")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "this") }) })), RT.keyword((String)null, "doc"), null));
            CONNECTED_SPEC = (AFn)RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "this") }) })), RT.keyword((String)null, "name"), ((IObj)Symbol.intern((String)null, "connected?")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "this") }) })), RT.keyword((String)null, "doc"), null)));
            // refresh! and create-collections! both take only the receiver, [_].
            REFRESH_SYM = (AFn)((IObj)Symbol.intern((String)null, "refresh!")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_") }) })), RT.keyword((String)null, "doc"), null));
            REFRESH_SPEC = (AFn)RT.map(RT.keyword((String)null, "doc"), null, RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_") }) })), RT.keyword((String)null, "name"), ((IObj)Symbol.intern((String)null, "refresh!")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create((List)Arrays.asList(new IPersistentVector[] { RT.vector(new Symbol[] { Symbol.intern((String)null, "_") }) })), RT.keyword((String)null, "doc"), null)));
            // -reset-methods reads :method-builders from the protocol map it is given. For each
            // var there, it binds the root to what the paired builder returns, installing the
            // dispatch function of each method.
            RESET_METHODS = (Var)RT.var("clojure.core", "-reset-methods");
            // Unqualified symbol Db, distinct from DB_CLASS_SYMBOL, which names the interface
            // class with its full package.
            DB_SYMBOL = (AFn)Symbol.intern((String)null, "Db");
        } catch (Throwable e) {
            // Any failure while building constants is rethrown unchanged, for example
            // Class.forName not finding the Db interface. The static block's own catch rethrows it
            // again, so class initialization fails with that Throwable.
            throw Util.sneakyThrow(e);
        }
    }
}
