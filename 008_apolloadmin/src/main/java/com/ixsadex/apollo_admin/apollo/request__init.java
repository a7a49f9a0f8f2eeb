/*
 * Loads the request helper namespace into the running Clojure runtime when this class is
 * initialised. The static block first runs __init0, which looks up or creates each Var and builds
 * the symbols, keywords, numbers and metadata maps in the public const fields. It then pushes
 * thread bindings for the namespace and class loader, calls load, and pops those bindings. load
 * switches into the namespace, runs its loading function and a transactional step, then gives
 * twelve vars their metadata and root values: two timeout settings, one content-type string and
 * nine function objects.
 */
package com.ixsadex.apollo_admin.apollo;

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
 * Namespace loader for com.ixsadex.apollo-admin.apollo.request. Loading this class interns
 * every var once, attaches its source metadata and binds its root value, so callers can resolve
 * these vars only after the static initializer has run.
 */
public class request__init {
    /**
     * The const fields are filled only by __init0. load reads the Var fields together with the
     * symbol and metadata-map fields. The lone keyword, number and arglist fields repeat values
     * that are already built into those maps.
     */
    public static Var const__0;
    public static AFn const__1;
    public static AFn const__2;
    public static Var const__3;
    public static Keyword const__4;
    public static Keyword const__5;
    public static Object const__6;
    public static Keyword const__7;
    public static Object const__8;
    public static AFn const__9;
    public static Object const__10;
    public static Var const__11;
    public static Object const__12;
    public static AFn const__13;
    public static Var const__14;
    public static Keyword const__15;
    public static Object const__16;
    public static Var const__17;
    public static Object const__18;
    public static Keyword const__19;
    public static Object const__20;
    public static Keyword const__21;
    public static AFn const__22;
    public static Var const__23;
    public static Object const__24;
    public static Object const__25;
    public static AFn const__26;
    public static Var const__27;
    public static Object const__28;
    public static Object const__29;
    public static AFn const__30;
    public static Var const__31;
    public static Object const__32;
    public static AFn const__33;
    public static Var const__34;
    public static Object const__35;
    public static Object const__36;
    public static Keyword const__37;
    public static AFn const__38;
    public static Var const__39;
    public static Object const__40;
    public static Object const__41;
    public static AFn const__42;
    public static Var const__43;
    public static Object const__44;
    public static Object const__45;
    public static AFn const__46;
    public static Var const__47;
    public static Object const__48;
    public static Object const__49;
    public static AFn const__50;
    public static Var const__51;
    public static Object const__52;
    public static Object const__53;
    public static AFn const__54;
    public static Var const__55;
    public static Object const__56;
    public static Object const__57;
    public static AFn const__58;

    static {
        // A throwable from __init0 or load, checked or not, leaves the static block unchanged
        // through rethrow. The JVM then wraps anything that is not an Error in
        // ExceptionInInitializerError, so the class fails to initialise.
        try {
            // This must run before load, because load dereferences the const fields that __init0
            // assigns.
            __init0();
            // Pushes thread bindings for the current namespace and for this class's loader. The
            // in-ns call inside load then changes only this thread-local binding, and classes the
            // namespace needs resolve through the same loader.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.apollo.request__init").getClassLoader());
            try {
                // Runs inside the pushed bindings, so the namespace switch it makes is undone when
                // they are popped.
                load();
            } finally {
                // Sits in finally so the bindings pushed just above are always popped, even when
                // load throws, and the caller's current namespace is restored.
                Var.popThreadBindings();
            }
        } catch (Throwable throwable) {
            // Written as a throw so the compiler sees that the block ends here. rethrow itself
            // throws and never returns a value.
            throw rethrow(throwable);
        }
    }

    /**
     * The steps run in a fixed order. The namespace is switched first and the loading function
     * runs before any var is bound, so each later bindRoot lands in this namespace. For each var,
     * setMeta replaces the whole metadata map before bindRoot sets its root value.
     */
    public static void load() throws Exception {
        ((IFn) const__0.getRawRoot()).invoke(const__1);
        ((IFn) new request$loading__4958__auto__()).invoke();
        // const__1 is the request namespace symbol and const__2 is clojure.core. These symbols
        // differ, so the transactional step below always runs here.
        if (!((Symbol) const__1).equals(const__2)) {
            // Runs the function object inside a Clojure STM transaction. The cast to Callable
            // picks the runInTransaction overload, which takes a Callable.
            LockingTransaction.runInTransaction((Callable) new request$fn__3862());
        }
        Var v = const__3;
        v.setMeta((IPersistentMap) const__9);
        v.bindRoot(const__10);
        Var v0 = const__11;
        v0.setMeta((IPersistentMap) const__13);
        // request-timeout's root is computed once, at load time. It is whatever get-int returns
        // when called with the proxy-request-timeout keyword and 60000L. A later change to that
        // setting does not rebind this var unless the namespace is loaded again.
        v0.bindRoot(((IFn) const__14.getRawRoot()).invoke(const__15, const__16));
        Var v1 = const__17;
        v1.setMeta((IPersistentMap) const__22);
        // Marked private in const__22, so the predicate can be resolved by its fully qualified var
        // but is not referred into other namespaces. Its arglist is [content-type body].
        v1.bindRoot(new request$is_declared_json_QMARK_());
        Var v2 = const__23;
        v2.setMeta((IPersistentMap) const__26);
        // Also private. It differs from the JSON predicate in taking form-params as its second
        // argument.
        v2.bindRoot(new request$is_form_QMARK_());
        Var v3 = const__27;
        v3.setMeta((IPersistentMap) const__30);
        // Private, with a four-argument arglist of content-type, form-params, headers and body.
        v3.bindRoot(new request$convert_request_body());
        Var v4 = const__31;
        v4.setMeta((IPersistentMap) const__33);
        // Unlike its neighbours, this root is a string value, not a function, so callers must read
        // it and not invoke it.
        v4.bindRoot("application/json; charset=utf-8");
        Var v5 = const__34;
        v5.setMeta((IPersistentMap) const__38);
        // The metadata in const__38 carries a doc string and an arglist. That arglist vector holds
        // :pre conditions requiring request-method to be a keyword and url to be a string. The
        // metadata only records these conditions; checking them happens when the function runs.
        v5.bindRoot(new request$mk_request());
        Var v6 = const__39;
        v6.setMeta((IPersistentMap) const__42);
        // Variadic, [& args], so any argument count reaches the function object unchanged.
        v6.bindRoot(new request$mk_request_PLUS_());
        Var v7 = const__43;
        v7.setMeta((IPersistentMap) const__46);
        // Public, as its metadata has no :private entry. Its arglist takes four positional
        // arguments and an options map destructured for path-params and node-id.
        v7.bindRoot(new request$apollo_service_method_url());
        Var v8 = const__47;
        v8.setMeta((IPersistentMap) const__50);
        // Public, with a single service-data argument.
        v8.bindRoot(new request$ping());
        Var v9 = const__51;
        v9.setMeta((IPersistentMap) const__54);
        // Public. Its options map is destructured for six keys and also bound whole as opts.
        v9.bindRoot(new request$request_for());
        Var v10 = const__55;
        v10.setMeta((IPersistentMap) const__58);
        // Last var bound. All twelve have their roots once this line returns.
        v10.bindRoot(new request$connectors_ping_QMARK_());
    }

    /**
     * Each RT.var call finds or creates both the namespace and the var. So vars in this namespace,
     * and get-int in the env namespace, exist from here on even before load binds a root.
     */
    public static void __init0() {
        const__0 = (Var) RT.var("clojure.core", "in-ns");
        const__1 = (AFn) Symbol.intern(null, "com.ixsadex.apollo-admin.apollo.request");
        const__2 = (AFn) Symbol.intern(null, "clojure.core");
        const__3 = (Var) RT.var("com.ixsadex.apollo-admin.apollo.request", "ping-timeout");
        const__4 = (Keyword) RT.keyword(null, "file");
        const__5 = (Keyword) RT.keyword(null, "column");
        const__6 = 1;
        const__7 = (Keyword) RT.keyword(null, "line");
        const__8 = 11;
        // Metadata maps list file, column and line. Line is the source line of the definition,
        // here 11 for ping-timeout.
        const__9 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/apollo/request.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 11});
        // A long literal, so the boxed root is a Long and not an Integer.
        const__10 = 5000L;
        const__11 = (Var) RT.var("com.ixsadex.apollo-admin.apollo.request", "request-timeout");
        const__12 = 12;
        const__13 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/apollo/request.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 12});
        // Belongs to another namespace. load calls its root directly, so that var must already
        // hold a function when load reaches the request-timeout step.
        const__14 = (Var) RT.var("com.ixsadex.apollo-admin.lib.env", "get-int");
        const__15 = (Keyword) RT.keyword(null, "com-ixsadex-apollo-admin-proxy-request-timeout");
        const__16 = 60000L;
        const__17 = (Var) RT.var("com.ixsadex.apollo-admin.apollo.request", "is-declared-json?");
        const__18 = 15;
        const__19 = (Keyword) RT.keyword(null, "arglists");
        // An arglists value is a list of one vector of symbols and is kept only as metadata. Here
        // the vector is [content-type body].
        const__20 = PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern(null, "content-type"), Symbol.intern(null, "body")})));
        const__21 = (Keyword) RT.keyword(null, "private");
        // Adds :private true ahead of the usual keys. The same pattern repeats for the next five
        // private vars.
        const__22 = (AFn) RT.map(new Object[]{RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "file"), "com/ixsadex/apollo_admin/apollo/request.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 15, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern(null, "content-type"), Symbol.intern(null, "body")})))});
        const__23 = (Var) RT.var("com.ixsadex.apollo-admin.apollo.request", "is-form?");
        const__24 = 19;
        const__25 = PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern(null, "content-type"), Symbol.intern(null, "form-params")})));
        const__26 = (AFn) RT.map(new Object[]{RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "file"), "com/ixsadex/apollo_admin/apollo/request.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 19, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern(null, "content-type"), Symbol.intern(null, "form-params")})))});
        const__27 = (Var) RT.var("com.ixsadex.apollo-admin.apollo.request", "convert-request-body");
        const__28 = 24;
        const__29 = PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern(null, "content-type"), Symbol.intern(null, "form-params"), Symbol.intern(null, "headers"), Symbol.intern(null, "body")})));
        const__30 = (AFn) RT.map(new Object[]{RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "file"), "com/ixsadex/apollo_admin/apollo/request.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 24, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern(null, "content-type"), Symbol.intern(null, "form-params"), Symbol.intern(null, "headers"), Symbol.intern(null, "body")})))});
        const__31 = (Var) RT.var("com.ixsadex.apollo-admin.apollo.request", "default-content-type");
        const__32 = 45;
        const__33 = (AFn) RT.map(new Object[]{RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "file"), "com/ixsadex/apollo_admin/apollo/request.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 45});
        const__34 = (Var) RT.var("com.ixsadex.apollo-admin.apollo.request", "mk-request");
        const__35 = 48;
        // Attaches a {:pre [...]} map as metadata on the arglist vector. Each condition form
        // carries its own line and column, 51 and 52 at column 10.
        const__36 = PersistentList.create(Arrays.asList(((IObj) RT.vector(new Object[]{Symbol.intern(null, "request-method"), Symbol.intern(null, "url"), Symbol.intern(null, "query-params"), Symbol.intern(null, "form-params"), Symbol.intern(null, "headers"), Symbol.intern(null, "body"), Symbol.intern(null, "opts")})).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "pre"), RT.vector(new Object[]{((IObj) PersistentList.create(Arrays.asList(Symbol.intern(null, "keyword?"), Symbol.intern(null, "request-method")))).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "line"), 51, RT.keyword(null, "column"), 10})), ((IObj) PersistentList.create(Arrays.asList(Symbol.intern(null, "string?"), Symbol.intern(null, "url")))).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "line"), 52, RT.keyword(null, "column"), 10}))})}))));
        const__37 = (Keyword) RT.keyword(null, "doc");
        // Alongside the private flag and arglist, this map adds :doc, the only docstring besides
        // mk-request+'s.
        const__38 = (AFn) RT.map(new Object[]{RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "file"), "com/ixsadex/apollo_admin/apollo/request.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 48, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(((IObj) RT.vector(new Object[]{Symbol.intern(null, "request-method"), Symbol.intern(null, "url"), Symbol.intern(null, "query-params"), Symbol.intern(null, "form-params"), Symbol.intern(null, "headers"), Symbol.intern(null, "body"), Symbol.intern(null, "opts")})).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "pre"), RT.vector(new Object[]{((IObj) PersistentList.create(Arrays.asList(Symbol.intern(null, "keyword?"), Symbol.intern(null, "request-method")))).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "line"), 51, RT.keyword(null, "column"), 10})), ((IObj) PersistentList.create(Arrays.asList(Symbol.intern(null, "string?"), Symbol.intern(null, "url")))).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "line"), 52, RT.keyword(null, "column"), 10}))})})))), RT.keyword(null, "doc"), "Sends a request to the base-url using the given args"});
        const__39 = (Var) RT.var("com.ixsadex.apollo-admin.apollo.request", "mk-request+");
        const__40 = 82;
        // A vector of the symbols & and args records the variadic signature.
        const__41 = PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern(null, "&"), Symbol.intern(null, "args")})));
        const__42 = (AFn) RT.map(new Object[]{RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "file"), "com/ixsadex/apollo_admin/apollo/request.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 82, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern(null, "&"), Symbol.intern(null, "args")}))), RT.keyword(null, "doc"), "Like mk-request but returns a simplified response object"});
        const__43 = (Var) RT.var("com.ixsadex.apollo-admin.apollo.request", "apollo-service-method-url");
        const__44 = 102;
        const__45 = PersistentList.create(Arrays.asList(((IObj) RT.vector(new Object[]{Symbol.intern(null, "service-data"), Symbol.intern(null, "service-name"), Symbol.intern(null, "method-name"), Symbol.intern(null, "request-method"), RT.map(new Object[]{RT.keyword(null, "keys"), RT.vector(new Object[]{Symbol.intern(null, "path-params"), Symbol.intern(null, "node-id")})})})).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "pre"), RT.vector(new Object[]{((IObj) PersistentList.create(Arrays.asList(Symbol.intern(null, "keyword?"), Symbol.intern(null, "service-name")))).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "line"), 104, RT.keyword(null, "column"), 10})), ((IObj) PersistentList.create(Arrays.asList(Symbol.intern(null, "keyword?"), Symbol.intern(null, "method-name")))).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "line"), 105, RT.keyword(null, "column"), 10})), ((IObj) PersistentList.create(Arrays.asList(Symbol.intern(null, "keyword?"), Symbol.intern(null, "request-method")))).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "line"), 106, RT.keyword(null, "column"), 10}))})}))));
        const__46 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/apollo/request.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 102, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(((IObj) RT.vector(new Object[]{Symbol.intern(null, "service-data"), Symbol.intern(null, "service-name"), Symbol.intern(null, "method-name"), Symbol.intern(null, "request-method"), RT.map(new Object[]{RT.keyword(null, "keys"), RT.vector(new Object[]{Symbol.intern(null, "path-params"), Symbol.intern(null, "node-id")})})})).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "pre"), RT.vector(new Object[]{((IObj) PersistentList.create(Arrays.asList(Symbol.intern(null, "keyword?"), Symbol.intern(null, "service-name")))).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "line"), 104, RT.keyword(null, "column"), 10})), ((IObj) PersistentList.create(Arrays.asList(Symbol.intern(null, "keyword?"), Symbol.intern(null, "method-name")))).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "line"), 105, RT.keyword(null, "column"), 10})), ((IObj) PersistentList.create(Arrays.asList(Symbol.intern(null, "keyword?"), Symbol.intern(null, "request-method")))).withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "line"), 106, RT.keyword(null, "column"), 10}))})}))))});
        const__47 = (Var) RT.var("com.ixsadex.apollo-admin.apollo.request", "ping");
        const__48 = 110;
        const__49 = PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern(null, "service-data")})));
        const__50 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/apollo/request.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 110, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern(null, "service-data")})))});
        const__51 = (Var) RT.var("com.ixsadex.apollo-admin.apollo.request", "request-for");
        const__52 = 119;
        // This destructuring map pairs :keys for six names with :as opts. It carries no :pre
        // metadata.
        const__53 = PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern(null, "service-data"), Symbol.intern(null, "service-name"), Symbol.intern(null, "service-method-name"), Symbol.intern(null, "request-method"), RT.map(new Object[]{RT.keyword(null, "keys"), RT.vector(new Object[]{Symbol.intern(null, "node-id"), Symbol.intern(null, "path-params"), Symbol.intern(null, "query-params"), Symbol.intern(null, "form-params"), Symbol.intern(null, "headers"), Symbol.intern(null, "body")}), RT.keyword(null, "as"), Symbol.intern(null, "opts")})})));
        const__54 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/apollo/request.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 119, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern(null, "service-data"), Symbol.intern(null, "service-name"), Symbol.intern(null, "service-method-name"), Symbol.intern(null, "request-method"), RT.map(new Object[]{RT.keyword(null, "keys"), RT.vector(new Object[]{Symbol.intern(null, "node-id"), Symbol.intern(null, "path-params"), Symbol.intern(null, "query-params"), Symbol.intern(null, "form-params"), Symbol.intern(null, "headers"), Symbol.intern(null, "body")}), RT.keyword(null, "as"), Symbol.intern(null, "opts")})})))});
        const__55 = (Var) RT.var("com.ixsadex.apollo-admin.apollo.request", "connectors-ping?");
        const__56 = 134;
        const__57 = PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern(null, "service-data")})));
        const__58 = (AFn) RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/apollo/request.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 134, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern(null, "service-data")})))});
    }

    // Rethrows any throwable without having to declare it as checked
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // The cast to the type variable T is unchecked and erased, so the original throwable is
        // thrown as is. At the call site T is inferred as an unchecked type, so no throws clause
        // is needed.
        throw (T) th;
    }
}
