/*
 * Sets up the Clojure namespace com.ixsadex.apollo-admin.models the first time this class is
 * initialized, in the same two phases as the middleware init class. __init0 interns vars and
 * builds keywords and metadata maps; load then runs under pushed namespace and loader bindings,
 * makes the namespace current and binds each var. Besides function vars, load binds timestamps to
 * a schema map, attaches seven dispatch methods to the change-vals multimethod, and marks
 * deffetcher as a macro. Order matters in load: the methods need change-vals to hold a MultiFn
 * already, and the macro flag must be set after the root is bound.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.LockingTransaction;
import clojure.lang.MultiFn;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Static fields only; __init0 fills them and load reads them, so no instance is ever needed.
 */
public class models__init {
    public static Var inNs;
    public static AFn nsName;
    public static AFn coreNs;
    /**
     * Unlike the other vars here, this one is bound to a data map, not to a function.
     */
    public static Var timestamps;
    public static Keyword fileKey;
    public static Keyword columnKey;
    public static Object column;
    public static Keyword lineKey;
    public static Object timestampsLine;
    public static AFn timestampsMeta;
    public static Keyword createdAtKey;
    /**
     * Looked up here, not defined: its root comes from the schema.core namespace and is read in
     * load.
     */
    public static Var instVar;
    public static Var optionalKeyVar;
    public static Keyword updatedAtKey;
    public static Var deserialize;
    public static Object deserializeLine;
    public static Keyword arglistsKey;
    public static Object deserializeArglists;
    public static AFn deserializeMeta;
    public static Var applyId;
    public static Object applyIdLine;
    public static Object applyIdArglists;
    public static AFn applyIdMeta;
    public static Var schemaKeys;
    public static Object schemaKeysLine;
    public static Object schemaKeysArglists;
    public static AFn schemaKeysMeta;
    /**
     * Interned without metadata. Its root must already be a multimethod when load adds methods,
     * because each addMethod casts the root to MultiFn.
     */
    public static Var changeVals;
    /**
     * These seven keywords are dispatch values for change-vals; adding a method again under the
     * same keyword replaces the earlier one.
     */
    public static Keyword mapKey;
    public static Keyword symbolKey;
    public static Keyword errorKey;
    public static Keyword listKey;
    public static Keyword vectorKey;
    public static Keyword setKey;
    /**
     * :default is the value a MultiFn falls back to when no other method matches, unless the
     * multimethod was created with a different default.
     */
    public static Keyword defaultKey;
    public static Var validate;
    public static Object validateLine;
    public static Object validateArglists;
    public static AFn validateMeta;
    public static Var deffetcher;
    public static Object deffetcherLine;
    public static Object deffetcherArglists;
    public static Keyword docKey;
    public static AFn deffetcherMeta;
    /**
     * RT.var interns each var without a root, including the schema.core ones; those get their
     * roots only when the schema.core namespace itself is loaded.
     */
    public static void __init0() {
        inNs = (Var)RT.var("clojure.core", "in-ns");
        nsName = (AFn)Symbol.intern((String)null, "com.ixsadex.apollo-admin.models");
        coreNs = (AFn)Symbol.intern((String)null, "clojure.core");
        timestamps = (Var)RT.var("com.ixsadex.apollo-admin.models", "timestamps");
        fileKey = (Keyword)RT.keyword((String)null, "file");
        columnKey = (Keyword)RT.keyword((String)null, "column");
        column = 1;
        lineKey = (Keyword)RT.keyword((String)null, "line");
        timestampsLine = 12;
        // No arglists or doc, because the var holds a value rather than a function.
        timestampsMeta = (AFn)RT.map(new Object[] { RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/models.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 12 });
        createdAtKey = (Keyword)RT.keyword((String)null, "created-at");
        instVar = (Var)RT.var("schema.core", "Inst");
        optionalKeyVar = (Var)RT.var("schema.core", "optional-key");
        updatedAtKey = (Keyword)RT.keyword((String)null, "updated-at");
        deserialize = (Var)RT.var("com.ixsadex.apollo-admin.models", "deserialize");
        deserializeLine = 16;
        arglistsKey = (Keyword)RT.keyword((String)null, "arglists");
        deserializeArglists = PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "record") })));
        deserializeMeta = (AFn)RT.map(new Object[] { RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/models.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 16, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "record") }))) });
        applyId = (Var)RT.var("com.ixsadex.apollo-admin.models", "apply-id");
        applyIdLine = 21;
        applyIdArglists = PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "m") })));
        applyIdMeta = (AFn)RT.map(new Object[] { RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/models.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 21, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "m") }))) });
        schemaKeys = (Var)RT.var("com.ixsadex.apollo-admin.models", "schema-keys");
        schemaKeysLine = 24;
        schemaKeysArglists = PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "schema") })));
        schemaKeysMeta = (AFn)RT.map(new Object[] { RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/models.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 24, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "schema") }))) });
        changeVals = (Var)RT.var("com.ixsadex.apollo-admin.models", "change-vals");
        mapKey = (Keyword)RT.keyword((String)null, "map");
        symbolKey = (Keyword)RT.keyword((String)null, "symbol");
        errorKey = (Keyword)RT.keyword((String)null, "error");
        listKey = (Keyword)RT.keyword((String)null, "list");
        vectorKey = (Keyword)RT.keyword((String)null, "vector");
        setKey = (Keyword)RT.keyword((String)null, "set");
        defaultKey = (Keyword)RT.keyword((String)null, "default");
        validate = (Var)RT.var("com.ixsadex.apollo-admin.models", "validate");
        validateLine = 58;
        validateArglists = PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "schema"), Symbol.intern((String)null, "input") })));
        validateMeta = (AFn)RT.map(new Object[] { RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/models.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 58, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "schema"), Symbol.intern((String)null, "input") }))) });
        deffetcher = (Var)RT.var("com.ixsadex.apollo-admin.models", "deffetcher");
        deffetcherLine = 84;
        // The & makes find-body a rest parameter, so any number of body forms may follow name and
        // arg-binding.
        deffetcherArglists = PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "name"), Symbol.intern((String)null, "arg-binding"), Symbol.intern((String)null, "&"), Symbol.intern((String)null, "find-body") })));
        docKey = (Keyword)RT.keyword((String)null, "doc");
        // The docstring describes two generated definitions per use: a getter that throws when the
        // finder body yields nil, and a finder that returns nil instead.
        deffetcherMeta = (AFn)RT.map(new Object[] { RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/models.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 84, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "name"), Symbol.intern((String)null, "arg-binding"), Symbol.intern((String)null, "&"), Symbol.intern((String)null, "find-body") }))), RT.keyword((String)null, "doc"), "Takes a fetcher name and finder body.\n   Creates a getter which throws :db/record-not-found if finder body returns nil\n   Creates a finder, which returns nil if finder body returns nil.\n   Example: (defetcher foo [...] ...) yields:\n     (defn get-by-foo [...] ...)\n     (defn find-by-foo [...] ...)" });
    }
    
    /**
     * Must run after __init0. Each var gets its metadata before its root, and the schema.core
     * roots are read here, so that namespace has to be loaded first.
     */
    public static void load() throws Exception {
        ((IFn)models__init.inNs.getRawRoot()).invoke(models__init.nsName);
        ((IFn)new models$loading__4958__auto__()).invoke();
        // Always true for this fixed name, so the Callable always runs, inside an STM transaction
        // that may retry its body.
        if (!((Symbol)models__init.nsName).equals(models__init.coreNs)) {
            LockingTransaction.runInTransaction((Callable)new models$fn__2796());
        }
        final Var timestampsVar = models__init.timestamps;
        timestampsVar.setMeta((IPersistentMap)models__init.timestampsMeta);
        // Builds {:created-at Inst, (optional-key :updated-at) Inst}. A record holding only
        // :created-at fits, while one without :created-at does not. The optional key is built now
        // by calling optional-key's root, so this line fails if schema.core is not loaded.
        timestampsVar.bindRoot((Object)RT.map(new Object[] { models__init.createdAtKey, models__init.instVar.getRawRoot(), ((IFn)models__init.optionalKeyVar.getRawRoot()).invoke(models__init.updatedAtKey), models__init.instVar.getRawRoot() }));
        final Var deserializeVar = models__init.deserialize;
        deserializeVar.setMeta((IPersistentMap)models__init.deserializeMeta);
        deserializeVar.bindRoot((Object)new models$deserialize());
        final Var applyIdVar = models__init.applyId;
        applyIdVar.setMeta((IPersistentMap)models__init.applyIdMeta);
        applyIdVar.bindRoot((Object)new models$apply_id());
        final Var schemaKeysVar = models__init.schemaKeys;
        schemaKeysVar.setMeta((IPersistentMap)models__init.schemaKeysMeta);
        // After this binding load runs a helper function object and then registers the change-vals
        // methods. If change-vals does not hold a MultiFn by then, the casts throw
        // ClassCastException and the class fails to initialize.
        schemaKeysVar.bindRoot((Object)new models$schema_keys());
        ((IFn)new models$fn__2804()).invoke();
        ((MultiFn)models__init.changeVals.getRawRoot()).addMethod(models__init.mapKey, (IFn)new models$fn__2813());
        ((MultiFn)models__init.changeVals.getRawRoot()).addMethod(models__init.symbolKey, (IFn)new models$fn__2817());
        ((MultiFn)models__init.changeVals.getRawRoot()).addMethod(models__init.errorKey, (IFn)new models$fn__2819());
        ((MultiFn)models__init.changeVals.getRawRoot()).addMethod(models__init.listKey, (IFn)new models$fn__2822());
        ((MultiFn)models__init.changeVals.getRawRoot()).addMethod(models__init.vectorKey, (IFn)new models$fn__2824());
        ((MultiFn)models__init.changeVals.getRawRoot()).addMethod(models__init.setKey, (IFn)new models$fn__2826());
        ((MultiFn)models__init.changeVals.getRawRoot()).addMethod(models__init.defaultKey, (IFn)new models$fn__2828());
        // Bound after the change-vals methods are registered, but a call reaches those methods
        // only when it happens, so binding order alone does not link them.
        final Var validateVar = models__init.validate;
        validateVar.setMeta((IPersistentMap)models__init.validateMeta);
        validateVar.bindRoot((Object)new models$validate());
        ((IFn)new models$fn__2833()).invoke();
        final Var deffetcherVar = models__init.deffetcher;
        deffetcherVar.setMeta((IPersistentMap)models__init.deffetcherMeta);
        // bindRoot clears any :macro flag from the var's metadata, so setMacro must follow it; in
        // the other order deffetcher would act as a plain function.
        deffetcherVar.bindRoot((Object)new models$deffetcher());
        ((Var)models__init.deffetcher).setMacro();
        final Var macroVar = models__init.deffetcher;
    }
    
    static {
        // Runs once per class loader, when the JVM first initializes this class.
        try {
            __init0();
            // Pushes thread bindings for the current namespace and this class's loader, so the
            // in-ns call inside load affects only this thread.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.models__init").getClassLoader());
            try {
                load();
            }
            finally {
                // In finally so the pushed bindings are removed even when load throws.
                Var.popThreadBindings();
            }
        }
        catch (Throwable t) {
            // Rethrows the failure unchanged; the JVM wraps any non-Error throwable in
            // ExceptionInInitializerError.
            throw rethrow(t);
        }
    }
    
    /**
     * The erased cast to T lets a checked throwable pass without a throws clause. The
     * RuntimeException return type exists only so callers can write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable x) throws T {
        throw (T)x;
    }
}
