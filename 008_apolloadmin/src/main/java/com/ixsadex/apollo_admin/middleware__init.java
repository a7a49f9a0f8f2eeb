/*
 * Sets up the Clojure namespace com.ixsadex.apollo-admin.middleware the first time this class is
 * initialized. The static initializer first runs __init0, which interns every var and builds the
 * metadata maps: source file, position, argument lists, docstrings and private flags. It then
 * calls load with namespace and loader bindings pushed, and pops them afterwards. load makes the
 * namespace current, runs its loading step, and then, var by var, installs each var's metadata and
 * binds its root to a new function object. Since load reads only static fields that __init0 fills,
 * __init0 must finish first, and any Throwable from either step leaves the initializer unchanged
 * through rethrow.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IObj;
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
 * All state lives in public static fields that __init0 writes once and load reads; nothing is kept
 * per instance.
 */
public class middleware__init {
    /**
     * Var for clojure.core/in-ns; load calls its root to make the namespace current before
     * anything is defined in it.
     */
    public static Var inNs;
    /**
     * The namespace symbol carries a docstring as metadata, but Symbol equality ignores metadata,
     * so the test in load compares only namespace and name.
     */
    public static AFn nsName;
    public static AFn coreNs;
    public static Var wrapLogging;
    public static Keyword fileKey;
    public static Keyword columnKey;
    /**
     * Autoboxed to an Integer; each metadata map below embeds the same column value directly
     * rather than reading this field.
     */
    public static Object column;
    public static Keyword lineKey;
    public static Object wrapLoggingLine;
    public static Keyword arglistsKey;
    public static Object wrapLoggingArglists;
    public static Keyword docKey;
    public static AFn wrapLoggingMeta;
    public static Var wrapExceptions;
    public static Object wrapExceptionsLine;
    public static Object wrapExceptionsArglists;
    public static AFn wrapExceptionsMeta;
    public static Var wrapNotFound;
    public static Object wrapNotFoundLine;
    public static Object wrapNotFoundArglists;
    public static AFn wrapNotFoundMeta;
    /**
     * A private helper var; the flag comes from removeSlashMeta, not from anything in this field.
     */
    public static Var removeSlashIfPresent;
    public static Object removeSlashLine;
    public static Object removeSlashArglists;
    public static Keyword privateKey;
    public static AFn removeSlashMeta;
    public static Var wrapStripTrailingSlash;
    public static Object wrapStripLine;
    public static Object wrapStripArglists;
    public static AFn wrapStripMeta;
    public static Var execHandler;
    public static Object execHandlerLine;
    public static Object execHandlerArglists;
    public static AFn execHandlerMeta;
    public static Var wrapIdentifyHandler;
    public static Object wrapIdentifyLine;
    public static Object wrapIdentifyArglists;
    public static AFn wrapIdentifyMeta;
    public static Var makeWrapper;
    public static Object makeWrapperLine;
    public static Object makeWrapperArglists;
    public static AFn makeWrapperMeta;
    /**
     * Only builds values and looks up vars. RT.var interns each var in its namespace, creating the
     * namespace if needed, but gives it no root, so the vars stay unbound until load binds them.
     */
    public static void __init0() {
        inNs = (Var)RT.var("clojure.core", "in-ns");
        // Only this symbol gets a docstring; the namespace name uses hyphens while the package
        // uses underscores, and both spellings must stay in step.
        nsName = (AFn)((IObj)Symbol.intern((String)null, "com.ixsadex.apollo-admin.middleware")).withMeta((IPersistentMap)RT.map(new Object[] { RT.keyword((String)null, "doc"), "Middleware (https://github.com/ring-clojure/ring) for the app" }));
        coreNs = (AFn)Symbol.intern((String)null, "clojure.core");
        wrapLogging = (Var)RT.var("com.ixsadex.apollo-admin.middleware", "wrap-logging");
        fileKey = (Keyword)RT.keyword((String)null, "file");
        columnKey = (Keyword)RT.keyword((String)null, "column");
        column = 1;
        lineKey = (Keyword)RT.keyword((String)null, "line");
        wrapLoggingLine = 19;
        arglistsKey = (Keyword)RT.keyword((String)null, "arglists");
        // An arglists list holds one vector per arity, so this single entry describes one arity
        // taking one argument, handler.
        wrapLoggingArglists = PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "handler") })));
        docKey = (Keyword)RT.keyword((String)null, "doc");
        // The same file, column, line and arglists values as the fields above are rebuilt inline
        // here; changing one without the other leaves the field and the installed metadata out of
        // agreement.
        wrapLoggingMeta = (AFn)RT.map(new Object[] { RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/middleware.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 19, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "handler") }))), RT.keyword((String)null, "doc"), "Simple request logging" });
        wrapExceptions = (Var)RT.var("com.ixsadex.apollo-admin.middleware", "wrap-exceptions");
        wrapExceptionsLine = 27;
        wrapExceptionsArglists = PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "h") })));
        wrapExceptionsMeta = (AFn)RT.map(new Object[] { RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/middleware.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 27, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "h") }))) });
        wrapNotFound = (Var)RT.var("com.ixsadex.apollo-admin.middleware", "wrap-not-found");
        wrapNotFoundLine = 51;
        wrapNotFoundArglists = PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "handler") })));
        wrapNotFoundMeta = (AFn)RT.map(new Object[] { RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/middleware.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 51, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "handler") }))) });
        removeSlashIfPresent = (Var)RT.var("com.ixsadex.apollo-admin.middleware", "remove-slash-if-present");
        removeSlashLine = 58;
        // Three positional parameters: uri, r and ks.
        removeSlashArglists = PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "uri"), Symbol.intern((String)null, "r"), Symbol.intern((String)null, "ks") })));
        privateKey = (Keyword)RT.keyword((String)null, "private");
        // With :private true installed by setMeta, the compiler rejects references to this var
        // from other namespaces.
        removeSlashMeta = (AFn)RT.map(new Object[] { RT.keyword((String)null, "private"), Boolean.TRUE, RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/middleware.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 58, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "uri"), Symbol.intern((String)null, "r"), Symbol.intern((String)null, "ks") }))) });
        wrapStripTrailingSlash = (Var)RT.var("com.ixsadex.apollo-admin.middleware", "wrap-strip-trailing-slash");
        wrapStripLine = 64;
        wrapStripArglists = PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "handler") })));
        // Private like remove-slash-if-present, and the only private var here that also carries a
        // docstring.
        wrapStripMeta = (AFn)RT.map(new Object[] { RT.keyword((String)null, "private"), Boolean.TRUE, RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/middleware.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 64, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "handler") }))), RT.keyword((String)null, "doc"), "If the requested url has a trailing slash, remove it." });
        execHandler = (Var)RT.var("com.ixsadex.apollo-admin.middleware", "exec-handler");
        execHandlerLine = 76;
        execHandlerArglists = PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "context") })));
        execHandlerMeta = (AFn)RT.map(new Object[] { RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/middleware.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 76, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "context") }))) });
        wrapIdentifyHandler = (Var)RT.var("com.ixsadex.apollo-admin.middleware", "wrap-identify-handler");
        wrapIdentifyLine = 81;
        // The only two-parameter wrapper here, taking both handler and context.
        wrapIdentifyArglists = PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "handler"), Symbol.intern((String)null, "context") })));
        wrapIdentifyMeta = (AFn)RT.map(new Object[] { RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/middleware.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 81, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "handler"), Symbol.intern((String)null, "context") }))) });
        makeWrapper = (Var)RT.var("com.ixsadex.apollo-admin.middleware", "make-wrapper");
        makeWrapperLine = 91;
        makeWrapperArglists = PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "context") })));
        makeWrapperMeta = (AFn)RT.map(new Object[] { RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/middleware.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 91, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector((Object[])new Object[] { Symbol.intern((String)null, "context") }))), RT.keyword((String)null, "doc"), "Wraps the `handler-fn` with a middleware fn stack" });
    }
    
    /**
     * Must run after __init0, because every field it reads is null until then. Running it again
     * would give each var a fresh function object as its root.
     */
    public static void load() throws Exception {
        ((IFn)middleware__init.inNs.getRawRoot()).invoke(middleware__init.nsName);
        ((IFn)new middleware$loading__4958__auto__()).invoke();
        // nsName is fixed and is not clojure.core, so this test always passes here. The Callable
        // runs inside an STM transaction, which may retry its body on conflict.
        if (!((Symbol)middleware__init.nsName).equals(middleware__init.coreNs)) {
            LockingTransaction.runInTransaction((Callable)new middleware$fn__7799());
        }
        final Var loggingVar = middleware__init.wrapLogging;
        // setMeta replaces the var's whole metadata map, so it has to come before anything else is
        // added to that metadata.
        loggingVar.setMeta((IPersistentMap)middleware__init.wrapLoggingMeta);
        // Until this bindRoot the var is unbound, and calling it would throw
        // IllegalStateException.
        loggingVar.bindRoot((Object)new middleware$wrap_logging());
        final Var exceptionsVar = middleware__init.wrapExceptions;
        exceptionsVar.setMeta((IPersistentMap)middleware__init.wrapExceptionsMeta);
        exceptionsVar.bindRoot((Object)new middleware$wrap_exceptions());
        final Var notFoundVar = middleware__init.wrapNotFound;
        notFoundVar.setMeta((IPersistentMap)middleware__init.wrapNotFoundMeta);
        notFoundVar.bindRoot((Object)new middleware$wrap_not_found());
        final Var removeSlashVar = middleware__init.removeSlashIfPresent;
        removeSlashVar.setMeta((IPersistentMap)middleware__init.removeSlashMeta);
        // Bound like the public vars; only its metadata differs, through the :private flag.
        removeSlashVar.bindRoot((Object)new middleware$remove_slash_if_present());
        final Var stripSlashVar = middleware__init.wrapStripTrailingSlash;
        stripSlashVar.setMeta((IPersistentMap)middleware__init.wrapStripMeta);
        // Also private; bound after remove-slash-if-present, although binding order does not
        // matter until one of these functions is called.
        stripSlashVar.bindRoot((Object)new middleware$wrap_strip_trailing_slash());
        final Var execHandlerVar = middleware__init.execHandler;
        execHandlerVar.setMeta((IPersistentMap)middleware__init.execHandlerMeta);
        execHandlerVar.bindRoot((Object)new middleware$exec_handler());
        final Var identifyVar = middleware__init.wrapIdentifyHandler;
        identifyVar.setMeta((IPersistentMap)middleware__init.wrapIdentifyMeta);
        // Its root is a function of two arguments, matching the handler and context arglist in its
        // metadata.
        identifyVar.bindRoot((Object)new middleware$wrap_identify_handler());
        final Var makeWrapperVar = middleware__init.makeWrapper;
        makeWrapperVar.setMeta((IPersistentMap)middleware__init.makeWrapperMeta);
        // The last binding; make-wrapper is usable only after load completes, since any var bound
        // later would still be unbound.
        makeWrapperVar.bindRoot((Object)new middleware$make_wrapper());
    }
    
    static {
        // Runs once per class loader, when the JVM first initializes this class.
        try {
            __init0();
            // Pushes thread bindings, among them the current namespace and this class's loader.
            // in-ns inside load therefore changes the namespace for this thread only, and class
            // lookups resolve through the loader that defined this class.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.middleware__init").getClassLoader());
            try {
                load();
            }
            finally {
                // Placed in finally so the pushed bindings are removed even when load throws;
                // otherwise the thread would keep this namespace current.
                Var.popThreadBindings();
            }
        }
        catch (Throwable t) {
            // rethrow never returns and throws t itself, so load's failure is not wrapped in a
            // RuntimeException here. The JVM then reports any non-Error throwable wrapped in
            // ExceptionInInitializerError.
            throw rethrow(t);
        }
    }
    
    /**
     * The cast to T is erased at runtime, so x is rethrown unchanged while the compiler treats T
     * as unchecked. The RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable x) throws T {
        throw (T)x;
    }
}
