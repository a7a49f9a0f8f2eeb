/*
 * Sets up the namespace com.ixsadex.apollo-admin.models.prefs when the class initializes. __init0
 * fills the static fields, thread bindings are pushed around load, and any failure aborts the
 * class's initialization. load enters the namespace, runs its loading function, a transaction step
 * and one further function object, then sets nine var roots in a fixed order. Two roots are values
 * computed at load time: SearchAppPrefUpdate, from dissoc-schema-keys applied to SearchAppPref's
 * root, and create-search-app-pref, from clojure.core/identity's root. The other seven roots are
 * new function instances, and each var gets its metadata map first.
 */
package com.ixsadex.apollo_admin.models;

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
 * Loader class for com.ixsadex.apollo-admin.models.prefs. It defines two derived values and
 * seven functions, in source order.
 */
public class prefs__init {
    /**
     * Holds the clojure.core/in-ns var; load calls its root through getRawRoot.
     */
    public static Var const__0;
    /**
     * Holds the namespace symbol, with no metadata, passed to in-ns and compared with const__2.
     */
    public static AFn const__1;
    /**
     * Holds the clojure.core symbol, used only by the check that gates the transaction step.
     */
    public static AFn const__2;
    /**
     * Holds SearchAppPrefUpdate, whose root is whatever dissoc-schema-keys returns during load,
     * not a function instance.
     */
    public static Var const__3;
    public static Keyword const__4;
    public static Keyword const__5;
    public static Object const__6;
    public static Keyword const__7;
    public static Object const__8;
    public static AFn const__9;
    /**
     * Holds the dissoc-schema-keys var from the parent models namespace; load calls its root
     * exactly once.
     */
    public static Var const__10;
    /**
     * Holds SearchAppPref in this namespace. load reads its root but never binds it.
     */
    public static Var const__11;
    /**
     * :id and :collection-id are interned keywords, so these two fields hold the same objects as
     * the two entries in const__14.
     */
    public static Keyword const__12;
    public static Keyword const__13;
    /**
     * Holds the vector [:id :collection-id], passed to dissoc-schema-keys in that order.
     */
    public static AFn const__14;
    /**
     * Holds create-search-app-pref, whose root load copies from identity.
     */
    public static Var const__15;
    public static Object const__16;
    public static AFn const__17;
    /**
     * Holds the clojure.core/identity var; load copies only its root value at that moment.
     */
    public static Var const__18;
    /**
     * Holds deserialize, which takes the single parameter data according to its metadata.
     */
    public static Var const__19;
    public static Object const__20;
    public static Keyword const__21;
    public static Object const__22;
    public static AFn const__23;
    public static Var const__24;
    public static Object const__25;
    public static Object const__26;
    public static AFn const__27;
    public static Var const__28;
    public static Object const__29;
    public static AFn const__30;
    public static Var const__31;
    public static Object const__32;
    public static Object const__33;
    public static AFn const__34;
    public static Var const__35;
    public static Object const__36;
    public static Object const__37;
    public static AFn const__38;
    public static Var const__39;
    public static Object const__40;
    public static Object const__41;
    public static AFn const__42;
    public static Var const__43;
    public static Object const__44;
    public static Object const__45;
    public static AFn const__46;

    /**
     * Runs with *ns* thread-bound by the static block; in-ns switches that binding to this
     * namespace before any function object below runs. The var roots are set in source order, so
     * an exception partway leaves the later vars without a root from this run.
     */
    public static void load() throws Exception {
        ((IFn) const__0.getRawRoot())
                .invoke(const__1);
        ((IFn)
                (new prefs$loading__4958__auto__()))
                .invoke();
        // Always true with these constants, so the transaction step runs before any var root is
        // set.
        if (!((Symbol) const__1)
                .equals(const__2)) {
            LockingTransaction
                    .runInTransaction(
                            (Callable)
                                    (new prefs$fn__4124()));
        }
        ((IFn)
                (new prefs$fn__4126()))
                .invoke();
        // SearchAppPrefUpdate gets its metadata first, then a root computed at this point rather
        // than a function.
        Var var = const__3;
        var.setMeta(
                (IPersistentMap)
                        const__9);
        // Calls dissoc-schema-keys once, with SearchAppPref's current root and [:id
        // :collection-id], and its return value becomes the root. Later changes to SearchAppPref
        // or dissoc-schema-keys leave this root as it was. If the call throws, load stops here and
        // none of the vars below get a root from this run.
        var.bindRoot(
                ((IFn)
                                const__10
                                        .getRawRoot())
                        .invoke(
                                const__11
                                        .getRawRoot(),
                                const__14));
        // create-search-app-pref gets the same function object as identity's root, so calling it
        // with a map such as {:name "x"} returns that same map unchanged.
        Var var2 = const__15;
        var2.setMeta(
                (IPersistentMap)
                        const__17);
        // getRawRoot reads the value now; redefining clojure.core/identity later would not change
        // this var.
        var2.bindRoot(
                const__18.getRawRoot());
        Var var3 = const__19;
        var3.setMeta(
                (IPersistentMap)
                        const__23);
        // From here on, each bindRoot installs a new instance of a function class; a caller still
        // holding a previous root keeps the old instance.
        var3.bindRoot(new prefs$deserialize());
        Var var4 = const__24;
        var4.setMeta(
                (IPersistentMap)
                        const__27);
        var4.bindRoot(new prefs$get_by_id());
        Var var5 = const__28;
        var5.setMeta(
                (IPersistentMap)
                        const__30);
        // find-by-id gets the same treatment, with its own metadata map const__30.
        var5.bindRoot(new prefs$find_by_id());
        Var var6 = const__31;
        var6.setMeta(
                (IPersistentMap)
                        const__34);
        var6.bindRoot(new prefs$create_BANG_());
        Var var7 = const__35;
        var7.setMeta(
                (IPersistentMap)
                        const__38);
        // delete-by-id! gets its root only after create!, following the order in which the vars
        // appear in source.
        var7.bindRoot(
                new prefs$delete_by_id_BANG_());
        Var var8 = const__39;
        var8.setMeta(
                (IPersistentMap)
                        const__42);
        var8.bindRoot(
                new prefs$update_by_id_BANG_());
        Var var9 = const__43;
        var9.setMeta(
                (IPersistentMap) const__46);
        // all is bound last, so a load that gets this far has set every one of the nine roots.
        var9.bindRoot(new prefs$all());
    }

    /**
     * Only assigns the static fields. Each RT.var call still finds or creates its namespace and
     * interns the var, including com.ixsadex.apollo-admin.models for dissoc-schema-keys, so a
     * lookup here does not fail just because that namespace has not run yet.
     */
    public static void __init0() {
        const__0 =
                (Var)
                        RT.var(
                                "clojure.core",
                                "in-ns");
        const__1 =
                (AFn)
                        Symbol.intern(
                                null,
                                "com.ixsadex.apollo-admin.models.prefs");
        const__2 =
                (AFn)
                        Symbol.intern(
                                null,
                                "clojure.core");
        const__3 =
                (Var)
                        RT.var(
                                "com.ixsadex.apollo-admin.models.prefs",
                                "SearchAppPrefUpdate");
        const__4 =
                (Keyword)
                        RT.keyword(
                                null,
                                "file");
        const__5 =
                (Keyword)
                        RT.keyword(
                                null,
                                "column");
        const__6 =
                RT.box(1);
        const__7 =
                (Keyword)
                        RT.keyword(
                                null,
                                "line");
        const__8 =
                RT.box(35);
        const__9 =
                (AFn)
                        RT.map(
                                RT.keyword(
                                        null,
                                        "file"),
                                "com/ixsadex/apollo_admin/models/prefs.clj",
                                RT.keyword(
                                        null,
                                        "column"),
                                RT.box(1),
                                RT.keyword(
                                        null,
                                        "line"),
                                RT.box(35));
        // This var lives in the parent namespace com.ixsadex.apollo-admin.models. That
        // namespace must have defined dissoc-schema-keys before load() calls it, or the call
        // fails.
        const__10 =
                (Var)
                        RT.var(
                                "com.ixsadex.apollo-admin.models",
                                "dissoc-schema-keys");
        // Interning SearchAppPref here does not give it a root; load reads whatever root the var
        // has when it reaches the SearchAppPrefUpdate step.
        const__11 =
                (Var)
                        RT.var(
                                "com.ixsadex.apollo-admin.models.prefs",
                                "SearchAppPref");
        const__12 =
                (Keyword)
                        RT.keyword(
                                null,
                                "id");
        const__13 =
                (Keyword)
                        RT.keyword(
                                null,
                                "collection-id");
        // Builds the vector in order :id, :collection-id. Because keywords are interned, its
        // elements are the same objects as const__12 and const__13.
        const__14 =
                (AFn)
                        RT.vector(
                                RT.keyword(
                                        null,
                                        "id"),
                                RT.keyword(
                                        null,
                                        "collection-id"));
        const__15 =
                (Var)
                        RT.var(
                                "com.ixsadex.apollo-admin.models.prefs",
                                "create-search-app-pref");
        const__16 =
                RT.box(38);
        const__17 =
                (AFn)
                        RT.map(
                                RT.keyword(
                                        null,
                                        "file"),
                                "com/ixsadex/apollo_admin/models/prefs.clj",
                                RT.keyword(
                                        null,
                                        "column"),
                                RT.box(1),
                                RT.keyword(
                                        null,
                                        "line"),
                                RT.box(38));
        // Looks up the var by name in clojure.core, which exists once Clojure is loaded, so this
        // finds the existing var.
        const__18 =
                (Var)
                        RT.var(
                                "clojure.core",
                                "identity");
        const__19 =
                (Var)
                        RT.var(
                                "com.ixsadex.apollo-admin.models.prefs",
                                "deserialize");
        const__20 =
                RT.box(40);
        const__21 =
                (Keyword)
                        RT.keyword(
                                null,
                                "arglists");
        // A list holding one vector, [data], so the function has one arity with one parameter.
        const__22 =
                PersistentList.create(
                        Arrays.asList(
                                RT.vector(
                                        Symbol.intern(
                                                null,
                                                "data"))));
        const__23 =
                (AFn)
                        RT.map(
                                RT.keyword(
                                        null,
                                        "file"),
                                "com/ixsadex/apollo_admin/models/prefs.clj",
                                RT.keyword(
                                        null,
                                        "column"),
                                RT.box(1),
                                RT.keyword(
                                        null,
                                        "line"),
                                RT.box(40),
                                RT.keyword(
                                        null,
                                        "arglists"),
                                PersistentList.create(
                                        Arrays.asList(
                                                RT.vector(
                                                        Symbol.intern(
                                                                null,
                                                                "data")))));
        const__24 =
                (Var)
                        RT.var(
                                "com.ixsadex.apollo-admin.models.prefs",
                                "get-by-id");
        const__25 =
                RT.box(44);
        // Holds the arglist [db id]; find-by-id gets its own copy, equal in value, in const__29.
        const__26 =
                PersistentList.create(
                        Arrays.asList(
                                RT.vector(
                                        Symbol.intern(
                                                null,
                                                "db"),
                                        Symbol.intern(
                                                null,
                                                "id"))));
        const__27 =
                (AFn)
                        RT.map(
                                RT.keyword(
                                        null,
                                        "file"),
                                "com/ixsadex/apollo_admin/models/prefs.clj",
                                RT.keyword(
                                        null,
                                        "column"),
                                RT.box(1),
                                RT.keyword(
                                        null,
                                        "line"),
                                RT.box(44),
                                RT.keyword(
                                        null,
                                        "arglists"),
                                PersistentList.create(
                                        Arrays.asList(
                                                RT.vector(
                                                        Symbol.intern(
                                                                null,
                                                                "db"),
                                                        Symbol.intern(
                                                                null,
                                                                "id")))));
        const__28 =
                (Var)
                        RT.var(
                                "com.ixsadex.apollo-admin.models.prefs",
                                "find-by-id");
        const__29 =
                PersistentList.create(
                        Arrays.asList(
                                RT.vector(
                                        Symbol.intern(
                                                null,
                                                "db"),
                                        Symbol.intern(
                                                null,
                                                "id"))));
        const__30 =
                (AFn)
                        RT.map(
                                RT.keyword(
                                        null,
                                        "file"),
                                "com/ixsadex/apollo_admin/models/prefs.clj",
                                RT.keyword(
                                        null,
                                        "column"),
                                RT.box(1),
                                RT.keyword(
                                        null,
                                        "line"),
                                RT.box(44),
                                RT.keyword(
                                        null,
                                        "arglists"),
                                PersistentList.create(
                                        Arrays.asList(
                                                RT.vector(
                                                        Symbol.intern(
                                                                null,
                                                                "db"),
                                                        Symbol.intern(
                                                                null,
                                                                "id")))));
        const__31 =
                (Var)
                        RT.var(
                                "com.ixsadex.apollo-admin.models.prefs",
                                "create!");
        const__32 =
                RT.box(48);
        // Holds the arglist [db data], two parameters, used for create!.
        const__33 =
                PersistentList.create(
                        Arrays.asList(
                                RT.vector(
                                        Symbol.intern(
                                                null,
                                                "db"),
                                        Symbol.intern(
                                                null,
                                                "data"))));
        const__34 =
                (AFn)
                        RT.map(
                                RT.keyword(
                                        null,
                                        "file"),
                                "com/ixsadex/apollo_admin/models/prefs.clj",
                                RT.keyword(
                                        null,
                                        "column"),
                                RT.box(1),
                                RT.keyword(
                                        null,
                                        "line"),
                                RT.box(48),
                                RT.keyword(
                                        null,
                                        "arglists"),
                                PersistentList.create(
                                        Arrays.asList(
                                                RT.vector(
                                                        Symbol.intern(
                                                                null,
                                                                "db"),
                                                        Symbol.intern(
                                                                null,
                                                                "data")))));
        const__35 =
                (Var)
                        RT.var(
                                "com.ixsadex.apollo-admin.models.prefs",
                                "delete-by-id!");
        const__36 =
                RT.box(55);
        // Holds the arglist [db id], equal in value to the ones for get-by-id and find-by-id.
        const__37 =
                PersistentList.create(
                        Arrays.asList(
                                RT.vector(
                                        Symbol.intern(
                                                null,
                                                "db"),
                                        Symbol.intern(
                                                null,
                                                "id"))));
        const__38 =
                (AFn)
                        RT.map(
                                RT.keyword(
                                        null,
                                        "file"),
                                "com/ixsadex/apollo_admin/models/prefs.clj",
                                RT.keyword(
                                        null,
                                        "column"),
                                RT.box(1),
                                RT.keyword(
                                        null,
                                        "line"),
                                RT.box(55),
                                RT.keyword(
                                        null,
                                        "arglists"),
                                PersistentList.create(
                                        Arrays.asList(
                                                RT.vector(
                                                        Symbol.intern(
                                                                null,
                                                                "db"),
                                                        Symbol.intern(
                                                                null,
                                                                "id")))));
        const__39 =
                (Var)
                        RT.var(
                                "com.ixsadex.apollo-admin.models.prefs",
                                "update-by-id!");
        const__40 =
                RT.box(58);
        // Holds [db id data], the only three-parameter arglist in this namespace's metadata maps.
        const__41 =
                PersistentList.create(
                        Arrays.asList(
                                RT.vector(
                                        Symbol.intern(
                                                null,
                                                "db"),
                                        Symbol.intern(
                                                null,
                                                "id"),
                                        Symbol.intern(
                                                null,
                                                "data"))));
        const__42 =
                (AFn)
                        RT.map(
                                RT.keyword(
                                        null,
                                        "file"),
                                "com/ixsadex/apollo_admin/models/prefs.clj",
                                RT.keyword(
                                        null,
                                        "column"),
                                RT.box(1),
                                RT.keyword(
                                        null,
                                        "line"),
                                RT.box(58),
                                RT.keyword(
                                        null,
                                        "arglists"),
                                PersistentList.create(
                                        Arrays.asList(
                                                RT.vector(
                                                        Symbol.intern(
                                                                null,
                                                                "db"),
                                                        Symbol.intern(
                                                                null,
                                                                "id"),
                                                        Symbol.intern(
                                                                null,
                                                                "data")))));
        const__43 =
                (Var)
                        RT.var(
                                "com.ixsadex.apollo-admin.models.prefs",
                                "all");
        const__44 =
                RT.box(64);
        // Holds [db], one parameter, like deserialize's [data].
        const__45 =
                PersistentList.create(
                        Arrays.asList(
                                RT.vector(
                                        Symbol.intern(
                                                null,
                                                "db"))));
        const__46 =
                (AFn)
                        RT.map(
                                RT.keyword(
                                        null,
                                        "file"),
                                "com/ixsadex/apollo_admin/models/prefs.clj",
                                RT.keyword(
                                        null,
                                        "column"),
                                RT.box(1),
                                RT.keyword(
                                        null,
                                        "line"),
                                RT.box(64),
                                RT.keyword(
                                        null,
                                        "arglists"),
                                PersistentList.create(
                                        Arrays.asList(
                                                RT.vector(
                                                        Symbol.intern(
                                                                null,
                                                                "db")))));
    }

    static {
        // __init0 sits inside the try, so a failure while filling any field also reaches rethrow.
        try {
            __init0();
      // Thread bindings for *ns* and the loader let in-ns inside load change the namespace. This
      // push must come before load and is paired with the pop below.
      clojure.lang.Compiler
          .pushNSandLoader(
              Class.forName(
                  "com.ixsadex.apollo_admin.models.prefs__init")
                  .getClassLoader());
            try {
                load();
            } finally {
                // Runs even if load fails partway, for example when dissoc-schema-keys throws, so
                // the thread's binding stack stays balanced.
                Var.popThreadBindings();
            }
        } catch (Throwable throwable) {
            // Class initialization then fails. The JVM wraps a non-Error throwable in
            // ExceptionInInitializerError, and later uses of this class in the same class loader
            // get NoClassDefFoundError instead of a second attempt at load.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable>
                    RuntimeException
            rethrow(Throwable throwable)
                    throws T {
        // The erased cast checks nothing at run time, so the original throwable is thrown as is
        // and the method never returns.
        throw (T) throwable;
    }
}
