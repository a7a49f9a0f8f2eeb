/*
 * Defines the Clojure namespace com.ixsadex.apollo-admin.middleware.session when this class is
 * loaded. It switches to that namespace and runs its loading steps, then installs metadata and a
 * root value on ten vars: two timeout numbers, one keyword and seven function objects. The static
 * initializer calls __init0 and then load. load runs with thread bindings that are pushed before
 * it and popped after it, even if it throws. Any failure leaves through rethrow unchanged, so its
 * original type is kept.
 */
package com.ixsadex.apollo_admin.middleware;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.LockingTransaction;
import clojure.lang.Numbers;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Sets up the namespace com.ixsadex.apollo-admin.middleware.session. The static fields hold the
 * vars, keywords, metadata maps and constants that load() reads, so they must all be filled before
 * load() runs.
 */
public class session__init {
    /**
     * Root of clojure.core/in-ns; load calls it first so the target namespace is current before
     * any var is defined.
     */
    public static Var inNsVar;
    public static AFn nsSymbol;
    /**
     * Compared with nsSymbol in load, so the transaction step is skipped only when the namespace
     * being set up is clojure.core. With the values __init0 assigns, the two symbols differ and
     * the step runs.
     */
    public static AFn clojureCoreSymbol;
    /**
     * Var whose root load binds to 60 * 60 * 8 = 28800.
     */
    public static Var absTimeoutVar;
    public static Keyword fileKeyword;
    public static Keyword columnKeyword;
    public static Object columnValue;
    public static Keyword lineKeyword;
    public static Object absTimeoutLineValue;
    public static Keyword privateKeyword;
    public static AFn absTimeoutMeta;
    public static Var multiplyVar;
    public static Object sixtyValue;
    public static Object eightValue;
    /**
     * Var whose root load binds to 60 * 60 = 3600, one eighth of the abs-timeout value.
     */
    public static Var idleTimeoutVar;
    public static Object idleTimeoutLineValue;
    public static AFn idleTimeoutMeta;
    /**
     * Its root becomes idleTimeoutKeyword itself, so code reading the var gets a keyword, not a
     * string or number.
     */
    public static Var idleTimeoutKeyVar;
    public static Object idleTimeoutKeyLineValue;
    public static AFn idleTimeoutKeyMeta;
    public static Keyword idleTimeoutKeyword;
    public static Var wrapInitSessionMemoryStoreVar;
    public static Object wrapInitSessionMemoryStoreLineValue;
    public static Keyword arglistsKeyword;
    public static Object wrapInitSessionMemoryStoreArglists;
    public static Keyword docKeyword;
    public static AFn wrapInitSessionMemoryStoreMeta;
    public static Var updateSessionTimeoutsVar;
    public static Object updateSessionTimeoutsLineValue;
    public static Object updateSessionTimeoutsArglists;
    public static AFn updateSessionTimeoutsMeta;
    public static Var mkSessionTimeoutWrapperVar;
    public static Object mkSessionTimeoutWrapperLineValue;
    public static Object mkSessionTimeoutWrapperArglists;
    public static AFn mkSessionTimeoutWrapperMeta;
    public static Var wrapSessionTimeoutsVar;
    public static Object wrapSessionTimeoutsLineValue;
    public static Object wrapSessionTimeoutsArglists;
    public static AFn wrapSessionTimeoutsMeta;
    public static Var wrapSetSessionAttributesVar;
    public static Object wrapSetSessionAttributesLineValue;
    public static Object wrapSetSessionAttributesArglists;
    public static AFn wrapSetSessionAttributesMeta;
    public static Var wrapSessionCleanupVar;
    public static Object wrapSessionCleanupLineValue;
    public static Object wrapSessionCleanupArglists;
    public static AFn wrapSessionCleanupMeta;
    /**
     * The only var in this class whose metadata lacks :private true, so it is the one other
     * namespaces can refer to without reaching into private vars.
     */
    public static Var wrapSessionVar;
    public static Object wrapSessionLineValue;
    public static Object wrapSessionArglists;
    public static AFn wrapSessionMeta;

    static {
        try {
            // Must run before load, because load dereferences the vars and metadata maps this call
            // assigns.
            __init0();
            // Pushes thread bindings, including one for this class's loader, that load relies on
            // while it switches namespace and defines vars. Each push must be matched by exactly
            // one pop.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.middleware.session__init").getClassLoader());
            try {
                load();
            } finally {
                // The pop is in finally so the bindings pushed above are removed even when load
                // throws; otherwise they would stay on this thread's binding stack.
                Var.popThreadBindings();
            }
        } catch (Throwable t) {
            // Java wraps a non-Error throwable escaping a static initializer in
            // ExceptionInInitializerError, so the original reaches the caller as its cause, while
            // an Error passes through as it is.
            throw rethrow(t);
        }
    }

    /**
     * Each var gets setMeta before bindRoot, so its :private, :doc and :arglists entries are
     * present by the time it holds a value. setMeta replaces the whole metadata map rather than
     * merging into it.
     */
    public static void load() {
        ((IFn)inNsVar.getRawRoot()).invoke(nsSymbol);
        ((IFn)new session$loading__4958__auto__()).invoke();
        // Equality of the two symbols decides the branch; only a match with clojure.core skips the
        // transaction.
        if (!((Symbol)nsSymbol).equals(clojureCoreSymbol)) {
            try {
                // Runs session$fn__7517 inside a ref transaction. LockingTransaction may retry the
                // callable on conflict, so it can run more than once.
                LockingTransaction.runInTransaction((Callable)new session$fn__7517());
            } catch (Exception e) {
                // runInTransaction declares Exception; rethrowing unwrapped keeps the caught
                // exception's own type instead of adding a wrapper layer.
                throw rethrow(e);
            }
        }
        final Var absTimeoutVar = session__init.absTimeoutVar;
        {
            absTimeoutVar.setMeta((IPersistentMap)absTimeoutMeta);
            // 60 * 60 = 3600, then 3600 * 8 = 28800. Numbers.multiply on longs throws
            // ArithmeticException on overflow, which these constants stay far below, and
            // Numbers.num boxes the result.
            absTimeoutVar.bindRoot(Numbers.num(Numbers.multiply(Numbers.multiply(60L, 60L), 8L)));
        }
        final Var idleTimeoutVar = session__init.idleTimeoutVar;
        {
            idleTimeoutVar.setMeta((IPersistentMap)idleTimeoutMeta);
            // 3600, same arithmetic as above without the final factor of 8.
            idleTimeoutVar.bindRoot(Numbers.num(Numbers.multiply(60L, 60L)));
        }
        final Var idleTimeoutKeyVar = session__init.idleTimeoutKeyVar;
        {
            idleTimeoutKeyVar.setMeta((IPersistentMap)idleTimeoutKeyMeta);
            // Binds the namespace-qualified keyword, not a number, so this var is a lookup key
            // rather than a duration.
            idleTimeoutKeyVar.bindRoot(idleTimeoutKeyword);
        }
        final Var wrapInitSessionMemoryStoreVar = session__init.wrapInitSessionMemoryStoreVar;
        {
            wrapInitSessionMemoryStoreVar.setMeta((IPersistentMap)wrapInitSessionMemoryStoreMeta);
            // Each function var gets a fresh instance of its function class. Rebinding a root
            // later replaces it for every caller that goes through the var.
            wrapInitSessionMemoryStoreVar.bindRoot(new session$wrap_init_session_memory_store());
        }
        final Var updateSessionTimeoutsVar = session__init.updateSessionTimeoutsVar;
        {
            updateSessionTimeoutsVar.setMeta((IPersistentMap)updateSessionTimeoutsMeta);
            // QMARK_ in the class name stands for the trailing ? in the var name
            // update-session-timeouts?. Its doc string, set in __init0, says it returns true under
            // either of two session conditions.
            updateSessionTimeoutsVar.bindRoot(new session$update_session_timeouts_QMARK_());
        }
        final Var mkSessionTimeoutWrapperVar = session__init.mkSessionTimeoutWrapperVar;
        {
            mkSessionTimeoutWrapperVar.setMeta((IPersistentMap)mkSessionTimeoutWrapperMeta);
            mkSessionTimeoutWrapperVar.bindRoot(new session$mk_session_timeout_wrapper());
        }
        final Var wrapSessionTimeoutsVar = session__init.wrapSessionTimeoutsVar;
        {
            wrapSessionTimeoutsVar.setMeta((IPersistentMap)wrapSessionTimeoutsMeta);
            wrapSessionTimeoutsVar.bindRoot(new session$wrap_session_timeouts());
        }
        final Var wrapSetSessionAttributesVar = session__init.wrapSetSessionAttributesVar;
        {
            wrapSetSessionAttributesVar.setMeta((IPersistentMap)wrapSetSessionAttributesMeta);
            wrapSetSessionAttributesVar.bindRoot(new session$wrap_set_session_attributes());
        }
        final Var wrapSessionCleanupVar = session__init.wrapSessionCleanupVar;
        {
            wrapSessionCleanupVar.setMeta((IPersistentMap)wrapSessionCleanupMeta);
            wrapSessionCleanupVar.bindRoot(new session$wrap_session_cleanup());
        }
        final Var wrapSessionVar = session__init.wrapSessionVar;
        {
            wrapSessionVar.setMeta((IPersistentMap)wrapSessionMeta);
            // Bound last; it is the only var here whose metadata has no :private key.
            wrapSessionVar.bindRoot(new session$wrap_session());
        }
    }

    /**
     * Interns each var with RT.var, which creates the namespace and var when absent, and builds
     * the keywords, arglists and metadata maps. Nothing is bound here, so every var stays unbound
     * until load runs.
     */
    public static void __init0() {
        session__init.inNsVar = (Var)RT.var("clojure.core", "in-ns");
        session__init.nsSymbol = (AFn)Symbol.intern(null, "com.ixsadex.apollo-admin.middleware.session");
        session__init.clojureCoreSymbol = (AFn)Symbol.intern(null, "clojure.core");
        session__init.absTimeoutVar = (Var)RT.var("com.ixsadex.apollo-admin.middleware.session", "abs-timeout");
        session__init.fileKeyword = (Keyword)RT.keyword(null, "file");
        session__init.columnKeyword = (Keyword)RT.keyword(null, "column");
        // The line and column values stored in these fields repeat the numbers embedded in the
        // metadata maps below.
        session__init.columnValue = 1;
        session__init.lineKeyword = (Keyword)RT.keyword(null, "line");
        session__init.absTimeoutLineValue = 8;
        session__init.privateKeyword = (Keyword)RT.keyword(null, "private");
        // Metadata for abs-timeout holds :private true plus its source file path, column and line.
        // The same shape repeats for each var, with :arglists and :doc added where given.
        // RT.keyword interns, so each fresh lookup yields the same Keyword object as the fields.
        session__init.absTimeoutMeta = (AFn)RT.map((Object)RT.keyword(null, "private"), (Object)Boolean.TRUE, (Object)RT.keyword(null, "file"), (Object)"com/ixsadex/apollo_admin/middleware/session.clj", (Object)RT.keyword(null, "column"), (Object)1, (Object)RT.keyword(null, "line"), (Object)8);
        session__init.multiplyVar = (Var)RT.var("clojure.core", "*");
        session__init.sixtyValue = 60L;
        session__init.eightValue = 8L;
        session__init.idleTimeoutVar = (Var)RT.var("com.ixsadex.apollo-admin.middleware.session", "idle-timeout");
        session__init.idleTimeoutLineValue = 9;
        session__init.idleTimeoutMeta = (AFn)RT.map((Object)RT.keyword(null, "private"), (Object)Boolean.TRUE, (Object)RT.keyword(null, "file"), (Object)"com/ixsadex/apollo_admin/middleware/session.clj", (Object)RT.keyword(null, "column"), (Object)1, (Object)RT.keyword(null, "line"), (Object)9);
        session__init.idleTimeoutKeyVar = (Var)RT.var("com.ixsadex.apollo-admin.middleware.session", "idle-timeout-key");
        session__init.idleTimeoutKeyLineValue = 10;
        session__init.idleTimeoutKeyMeta = (AFn)RT.map((Object)RT.keyword(null, "private"), (Object)Boolean.TRUE, (Object)RT.keyword(null, "file"), (Object)"com/ixsadex/apollo_admin/middleware/session.clj", (Object)RT.keyword(null, "column"), (Object)1, (Object)RT.keyword(null, "line"), (Object)10);
        // The keyword carries the namespace ring.middleware.session-timeout, so it does not equal
        // a plain :idle-timeout key.
        session__init.idleTimeoutKeyword = (Keyword)RT.keyword("ring.middleware.session-timeout", "idle-timeout");
        session__init.wrapInitSessionMemoryStoreVar = (Var)RT.var("com.ixsadex.apollo-admin.middleware.session", "wrap-init-session-memory-store");
        session__init.wrapInitSessionMemoryStoreLineValue = 12;
        session__init.arglistsKeyword = (Keyword)RT.keyword(null, "arglists");
        // The recorded arglist destructures the second argument as {store :store}, binding store
        // to that map's :store entry.
        session__init.wrapInitSessionMemoryStoreArglists = PersistentList.create(Arrays.asList(new Object[] { RT.vector(Symbol.intern(null, "handler"), RT.map((Object)Symbol.intern(null, "store"), (Object)RT.keyword(null, "store"))) }));
        session__init.docKeyword = (Keyword)RT.keyword(null, "doc");
        session__init.wrapInitSessionMemoryStoreMeta = (AFn)RT.map((Object)RT.keyword(null, "private"), (Object)Boolean.TRUE, (Object)RT.keyword(null, "file"), (Object)"com/ixsadex/apollo_admin/middleware/session.clj", (Object)RT.keyword(null, "column"), (Object)1, (Object)RT.keyword(null, "line"), (Object)12, (Object)RT.keyword(null, "arglists"), (Object)PersistentList.create(Arrays.asList(new Object[] { RT.vector(Symbol.intern(null, "handler"), RT.map((Object)Symbol.intern(null, "store"), (Object)RT.keyword(null, "store"))) })), (Object)RT.keyword(null, "doc"), (Object)"Much like session/wrap-session, except this makes the session\n  store (atom) value available to the request, which is needed for\n  doing time-sensitive session validation. huh?\n  TODO: Explain that last bit.");
        session__init.updateSessionTimeoutsVar = (Var)RT.var("com.ixsadex.apollo-admin.middleware.session", "update-session-timeouts?");
        session__init.updateSessionTimeoutsLineValue = 24;
        // Two positional arguments, request and store, with no destructuring.
        session__init.updateSessionTimeoutsArglists = PersistentList.create(Arrays.asList(new Object[] { RT.vector(Symbol.intern(null, "request"), Symbol.intern(null, "store")) }));
        session__init.updateSessionTimeoutsMeta = (AFn)RT.map((Object)RT.keyword(null, "private"), (Object)Boolean.TRUE, (Object)RT.keyword(null, "file"), (Object)"com/ixsadex/apollo_admin/middleware/session.clj", (Object)RT.keyword(null, "column"), (Object)1, (Object)RT.keyword(null, "line"), (Object)24, (Object)RT.keyword(null, "arglists"), (Object)PersistentList.create(Arrays.asList(new Object[] { RT.vector(Symbol.intern(null, "request"), Symbol.intern(null, "store")) })), (Object)RT.keyword(null, "doc"), (Object)"Returns true if:\n  the session state for the current session key hasn't been removed\n  OR\n  the middleware provided session data is empty.");
        session__init.mkSessionTimeoutWrapperVar = (Var)RT.var("com.ixsadex.apollo-admin.middleware.session", "mk-session-timeout-wrapper");
        session__init.mkSessionTimeoutWrapperLineValue = 33;
        session__init.mkSessionTimeoutWrapperArglists = PersistentList.create(Arrays.asList(new Object[] { RT.vector(Symbol.intern(null, "handler")) }));
        session__init.mkSessionTimeoutWrapperMeta = (AFn)RT.map((Object)RT.keyword(null, "private"), (Object)Boolean.TRUE, (Object)RT.keyword(null, "file"), (Object)"com/ixsadex/apollo_admin/middleware/session.clj", (Object)RT.keyword(null, "column"), (Object)1, (Object)RT.keyword(null, "line"), (Object)33, (Object)RT.keyword(null, "arglists"), (Object)PersistentList.create(Arrays.asList(new Object[] { RT.vector(Symbol.intern(null, "handler")) })));
        session__init.wrapSessionTimeoutsVar = (Var)RT.var("com.ixsadex.apollo-admin.middleware.session", "wrap-session-timeouts");
        session__init.wrapSessionTimeoutsLineValue = 44;
        // {:keys [store]} is the shorthand for the same destructuring used by
        // wrap-init-session-memory-store.
        session__init.wrapSessionTimeoutsArglists = PersistentList.create(Arrays.asList(new Object[] { RT.vector(Symbol.intern(null, "handler"), RT.map((Object)RT.keyword(null, "keys"), (Object)RT.vector(Symbol.intern(null, "store")))) }));
        session__init.wrapSessionTimeoutsMeta = (AFn)RT.map((Object)RT.keyword(null, "private"), (Object)Boolean.TRUE, (Object)RT.keyword(null, "file"), (Object)"com/ixsadex/apollo_admin/middleware/session.clj", (Object)RT.keyword(null, "column"), (Object)1, (Object)RT.keyword(null, "line"), (Object)44, (Object)RT.keyword(null, "arglists"), (Object)PersistentList.create(Arrays.asList(new Object[] { RT.vector(Symbol.intern(null, "handler"), RT.map((Object)RT.keyword(null, "keys"), (Object)RT.vector(Symbol.intern(null, "store")))) })), (Object)RT.keyword(null, "doc"), (Object)"allows the ring-session-timeout MW to act on new (POST login), or\n  existing sessions.  does nothing for other requests.");
        session__init.wrapSetSessionAttributesVar = (Var)RT.var("com.ixsadex.apollo-admin.middleware.session", "wrap-set-session-attributes");
        session__init.wrapSetSessionAttributesLineValue = 63;
        session__init.wrapSetSessionAttributesArglists = PersistentList.create(Arrays.asList(new Object[] { RT.vector(Symbol.intern(null, "handler")) }));
        session__init.wrapSetSessionAttributesMeta = (AFn)RT.map((Object)RT.keyword(null, "private"), (Object)Boolean.TRUE, (Object)RT.keyword(null, "file"), (Object)"com/ixsadex/apollo_admin/middleware/session.clj", (Object)RT.keyword(null, "column"), (Object)1, (Object)RT.keyword(null, "line"), (Object)63, (Object)RT.keyword(null, "arglists"), (Object)PersistentList.create(Arrays.asList(new Object[] { RT.vector(Symbol.intern(null, "handler")) })));
        session__init.wrapSessionCleanupVar = (Var)RT.var("com.ixsadex.apollo-admin.middleware.session", "wrap-session-cleanup");
        session__init.wrapSessionCleanupLineValue = 77;
        session__init.wrapSessionCleanupArglists = PersistentList.create(Arrays.asList(new Object[] { RT.vector(Symbol.intern(null, "handler")) }));
        session__init.wrapSessionCleanupMeta = (AFn)RT.map((Object)RT.keyword(null, "private"), (Object)Boolean.TRUE, (Object)RT.keyword(null, "file"), (Object)"com/ixsadex/apollo_admin/middleware/session.clj", (Object)RT.keyword(null, "column"), (Object)1, (Object)RT.keyword(null, "line"), (Object)77, (Object)RT.keyword(null, "arglists"), (Object)PersistentList.create(Arrays.asList(new Object[] { RT.vector(Symbol.intern(null, "handler")) })));
        session__init.wrapSessionVar = (Var)RT.var("com.ixsadex.apollo-admin.middleware.session", "wrap-session");
        session__init.wrapSessionLineValue = 85;
        // wrap-session takes handler and an opts argument that is not destructured.
        session__init.wrapSessionArglists = PersistentList.create(Arrays.asList(new Object[] { RT.vector(Symbol.intern(null, "handler"), Symbol.intern(null, "opts")) }));
        // Same shape as the other maps but with no :private or :doc entry.
        session__init.wrapSessionMeta = (AFn)RT.map((Object)RT.keyword(null, "file"), (Object)"com/ixsadex/apollo_admin/middleware/session.clj", (Object)RT.keyword(null, "column"), (Object)1, (Object)RT.keyword(null, "line"), (Object)85, (Object)RT.keyword(null, "arglists"), (Object)PersistentList.create(Arrays.asList(new Object[] { RT.vector(Symbol.intern(null, "handler"), Symbol.intern(null, "opts")) })));
    }
    
    // Rethrows any throwable without wrapping it or declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        // T is erased, so this cast is not checked at runtime and the original object is thrown as
        // it is. The RuntimeException return type only lets callers write throw rethrow(t), so the
        // compiler sees that branch end.
        throw (T) t;
    }
}
