/*
 * Loads the Clojure namespace com.ixsadex.apollo-admin.proto.apollo and registers Apollo in it as
 * a protocol with three methods. request-for takes a receiver plus service-name, service-method,
 * request-method and opts, while ping and connectors-ping take only the receiver. The static
 * initializer first fills the const fields through __init0, then pushes a binding frame for
 * namespace and class loader and runs load, which reads those fields. load switches namespace,
 * runs setup function objects, merges a protocol description into the Apollo var's root, interns
 * one var per method paired with a builder object, then passes the merged root to -reset-methods.
 * The pushed frame is popped afterwards even when load throws.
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
 * Every constant load needs lives in a static field that __init0 assigns once; any field read
 * before __init0 has run is still null.
 */
public class apollo__init {
    /**
     * Fields typed Var point at clojure.core functions or at the Apollo var; load reads their root
     * with getRawRoot at the moment of each call, not when the field is set.
     */
    public static Var const__0;
    public static AFn const__1;
    public static AFn const__2;
    public static Var const__3;
    public static Var const__4;
    public static Var const__5;
    public static Keyword const__6;
    public static Var const__7;
    public static ISeq const__8;
    public static Var const__9;
    public static Var const__10;
    public static Keyword const__11;
    public static AFn const__12;
    public static Keyword const__13;
    public static Object const__14;
    public static AFn const__15;
    public static Keyword const__16;
    public static AFn const__17;
    public static Keyword const__18;
    public static Keyword const__19;
    public static Keyword const__20;
    public static Keyword const__21;
    public static Keyword const__22;
    public static AFn const__23;
    public static Keyword const__24;
    public static Var const__25;
    public static Var const__26;
    public static Var const__27;
    public static AFn const__28;
    public static AFn const__29;
    public static Keyword const__30;
    public static AFn const__31;
    public static AFn const__32;
    public static AFn const__33;
    public static AFn const__34;
    public static Var const__35;
    public static AFn const__36;

    static {
        // Any throwable from setup, checked or unchecked, goes through rethrow$ unchanged, and the
        // JVM reports a non-Error failure of a static initializer as ExceptionInInitializerError,
        // leaving the class unusable.
        try {
            // Must run before load, which dereferences these fields; calling load first would fail
            // with a NullPointerException on const__0.
            __init0();
            // Pushes a thread-binding frame that includes the current namespace and this class's
            // own loader; in-ns inside load can set *ns* only because such a thread binding
            // exists.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.proto.apollo__init")
                    .getClassLoader());
            try {
                load();
            } finally {
                // Pops the frame pushed above whether load returns or throws, restoring the
                // caller's bindings; if the push itself throws, this pop is skipped because the
                // inner try starts after it.
                Var.popThreadBindings();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Steps run in a fixed order: in-ns sets *ns*; alter-meta! assocs :doc nil onto the Apollo
     * var's metadata; assert-same-protocol gets the var and the method symbols of const__8;
     * alter-var-root merges a map with :on, :on-interface, :sigs, :var, :method-map and
     * :method-builders into the root; -reset-methods then gets the merged root. The method vars
     * are interned into *ns* read with get, so in-ns must already have run.
     */
    public static void load() throws Exception {
        ((IFn) const__0.getRawRoot()).invoke(const__1);
        ((IFn) (Object) new apollo$loading__4958__auto__()).invoke();

        // The transaction step runs only when the namespace symbol differs from clojure.core;
        // const__1 and const__2 are fixed, distinct symbols here, so the comparison is false and
        // the step runs on every load.
        if (!(((Symbol) (Object) const__1).equals(const__2))) {
            // Runs the function object as a Callable inside a Clojure STM transaction, which may
            // call it again if the transaction restarts.
            LockingTransaction.runInTransaction((Callable) (Object) new apollo$fn__3339());
        }

        ((IFn) (Object) (new apollo$fn__3347())).invoke();
        ((IFn) const__3.getRawRoot())
                .invoke(const__4, const__5.getRawRoot(), const__6, null);
        ((IFn) const__7).invoke(const__4, const__8);
        ((IFn) const__9.getRawRoot())
                .invoke(const__4, const__10.getRawRoot(),
                        ((IFn) const__5.getRawRoot())
                                .invoke(const__15, const__16, const__17, const__18, const__4, const__19, const__23,
                                        const__24,
                                        RT.map(new Object[]{
                                                ((IFn) const__25.getRawRoot())
                                                        .invoke(const__26.get(),
                                                                ((IFn) const__27.getRawRoot())
                                                                        .invoke(const__28,
                                                                                ((IFn) const__10.getRawRoot()).invoke(const__29,
                                                                                        RT.mapUniqueKeys(new Object[]{const__30, const__4})))),
                                                new apollo$fn__3350(),
                                                ((IFn) const__25.getRawRoot())
                                                        .invoke(const__26.get(),
                                                                ((IFn) const__27.getRawRoot())
                                                                        .invoke(const__31,
                                                                                ((IFn) const__10.getRawRoot()).invoke(const__32,
                                                                                        RT.mapUniqueKeys(new Object[]{const__30, const__4})))),
                                                new apollo$fn__3369(),
                                                ((IFn) const__25.getRawRoot())
                                                        .invoke(const__26.get(),
                                                                ((IFn) const__27.getRawRoot())
                                                                        .invoke(const__33,
                                                                                ((IFn) const__10.getRawRoot()).invoke(const__34,
                                                                                        RT.mapUniqueKeys(new Object[]{const__30, const__4})))),
                                                new apollo$fn__3380()})));
        ((IFn) const__35.getRawRoot())
                .invoke(const__4.getRawRoot());
        AFn var_apollo = const__36;

    }

    /**
     * Class.forName calls in this method throw ClassNotFoundException when the Apollo interface
     * class cannot be loaded, and that failure leaves through rethrow$ and the static initializer.
     */
    public static void __init0() {
        try {
            const__0 = (Var) RT.var("clojure.core", "in-ns");
            // The namespace symbol uses hyphens while the Class.forName names below use
            // underscores; a rename must keep both spellings in step.
            const__1 = (AFn) (Object) Symbol.intern(null, "com.ixsadex.apollo-admin.proto.apollo");
            const__2 = (AFn) (Object) Symbol.intern(null, "clojure.core");
            const__3 = (Var) RT.var("clojure.core", "alter-meta!");
            // RT.var finds or creates both the namespace and the var, so const__4 is a live Var
            // object before load alters its metadata and root.
            const__4 = (Var) RT.var("com.ixsadex.apollo-admin.proto.apollo", "Apollo");
            const__5 = (Var) RT.var("clojure.core", "assoc");
            const__6 = (Keyword) RT.keyword(null, "doc");
            const__7 = (Var) RT.var("clojure.core", "assert-same-protocol");
            // Method symbols handed to assert-same-protocol, each carrying :arglists and a nil
            // :doc; request-for's single arity has five parameters counting the leading underscore
            // receiver, while ping and connectors-ping have one.
            const__8 = (ISeq) (Object) PersistentList.create(Arrays.asList(new Object[]{
                    ((IObj) Symbol.intern(null, "request-for"))
                            .withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"),
                                    PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{
                                            Symbol.intern(null, "_"),
                                            Symbol.intern(null, "service-name"),
                                            Symbol.intern(null, "service-method"),
                                            Symbol.intern(null, "request-method"),
                                            Symbol.intern(null, "opts")})})),
                                    RT.keyword(null, "doc"), null})),
                    ((IObj) Symbol.intern(null, "connectors-ping"))
                            .withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"),
                                    PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{
                                            Symbol.intern(null, "_")})})),
                                    RT.keyword(null, "doc"), null})),
                    ((IObj) Symbol.intern(null, "ping"))
                            .withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"),
                                    PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{
                                            Symbol.intern(null, "_")})})),
                                    RT.keyword(null, "doc"), null}))}));
            // alter-var-root replaces the root with merge applied to the current root and the new
            // map; merge keeps root keys the new map does not set, so a key found only in the
            // existing root survives while :sigs, :var and the others are replaced.
            const__9 = (Var) RT.var("clojure.core", "alter-var-root");
            const__10 = (Var) RT.var("clojure.core", "merge");
            const__11 = (Keyword) RT.keyword(null, "on");
            const__12 = (AFn) (Object) Symbol.intern(null, "com.ixsadex.apollo_admin.proto.apollo.Apollo");
            const__13 = (Keyword) RT.keyword(null, "on-interface");
            const__14 = Class.forName("com.ixsadex.apollo_admin.proto.apollo.Apollo");
            // Base of the merged map: :on-interface holds the loaded Apollo interface Class and
            // :on its name as a symbol; load assocs :sigs, :var, :method-map and :method-builders
            // onto it, with :var bound to the Var itself rather than its root.
            const__15 = (AFn) RT.map(new Object[]{RT.keyword(null, "on-interface"),
                    Class.forName("com.ixsadex.apollo_admin.proto.apollo.Apollo"), RT.keyword(null, "on"),
                    Symbol.intern(null, "com.ixsadex.apollo_admin.proto.apollo.Apollo")});
            const__16 = (Keyword) RT.keyword(null, "sigs");
            // Signature table keyed by method keyword; each entry has :doc nil, :arglists and
            // :name, a symbol with the same metadata. The same data is built again separately in
            // const__8 and the per-method maps below, so editing one copy leaves the others
            // unchanged.
            const__17 = (AFn) RT.map(new Object[]{
                    RT.keyword(null, "request-for"),
                    RT.map(new Object[]{RT.keyword(null, "doc"), null, RT.keyword(null, "arglists"),
                            PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{
                                    Symbol.intern(null, "_"),
                                    Symbol.intern(null, "service-name"),
                                    Symbol.intern(null, "service-method"),
                                    Symbol.intern(null, "request-method"),
                                    Symbol.intern(null, "opts")})})),
                            RT.keyword(null, "name"),
                            ((IObj) Symbol.intern(null, "request-for"))
                                    .withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"),
                                            PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{
                                                    Symbol.intern(null, "_"),
                                                    Symbol.intern(null, "service-name"),
                                                    Symbol.intern(null, "service-method"),
                                                    Symbol.intern(null, "request-method"),
                                                    Symbol.intern(null, "opts")})})),
                                            RT.keyword(null, "doc"), null}))}),
                    RT.keyword(null, "connectors-ping"),
                    RT.map(new Object[]{RT.keyword(null, "doc"), null, RT.keyword(null, "arglists"),
                            PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{
                                    Symbol.intern(null, "_")})})),
                            RT.keyword(null, "name"),
                            ((IObj) Symbol.intern(null, "connectors-ping"))
                                    .withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"),
                                            PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{
                                                    Symbol.intern(null, "_")})})),
                                            RT.keyword(null, "doc"), null}))}),
                    RT.keyword(null, "ping"),
                    RT.map(new Object[]{RT.keyword(null, "doc"), null, RT.keyword(null, "arglists"),
                            PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{
                                    Symbol.intern(null, "_")})})),
                            RT.keyword(null, "name"),
                            ((IObj) Symbol.intern(null, "ping"))
                                    .withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"),
                                            PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{
                                                    Symbol.intern(null, "_")})})),
                                            RT.keyword(null, "doc"), null}))})});
            const__18 = (Keyword) RT.keyword(null, "var");
            const__19 = (Keyword) RT.keyword(null, "method-map");
            const__20 = (Keyword) RT.keyword(null, "ping");
            const__21 = (Keyword) RT.keyword(null, "connectors-ping");
            const__22 = (Keyword) RT.keyword(null, "request-for");
            // Maps each method keyword to itself, for example :ping to :ping, with exactly three
            // entries, one per signature key.
            const__23 = (AFn) RT.map(new Object[]{RT.keyword(null, "ping"), RT.keyword(null, "ping"),
                    RT.keyword(null, "connectors-ping"), RT.keyword(null, "connectors-ping"),
                    RT.keyword(null, "request-for"), RT.keyword(null, "request-for")});
            // In load, keys of this map are the vars returned by intern and values are builder
            // objects, paired in order: request-for with apollo$fn__3350, ping with
            // apollo$fn__3369, connectors-ping with apollo$fn__3380.
            const__24 = (Keyword) RT.keyword(null, "method-builders");
            // intern finds or creates the var named by the symbol in the given namespace, and the
            // var adopts the symbol's metadata.
            const__25 = (Var) RT.var("clojure.core", "intern");
            // Read with get rather than getRawRoot, so the thread-bound namespace set by in-ns is
            // used instead of the root namespace.
            const__26 = (Var) RT.var("clojure.core", "*ns*");
            const__27 = (Var) RT.var("clojure.core", "with-meta");
            // Name symbol for the request-for var; with-meta in load replaces, not merges, this
            // metadata, so the var's :arglists come from const__29 instead.
            const__28 = (AFn) ((IObj) Symbol.intern(null, "request-for"))
                    .withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"),
                            PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{
                                    Symbol.intern(null, "_"),
                                    Symbol.intern(null, "service-name"),
                                    Symbol.intern(null, "service-method"),
                                    Symbol.intern(null, "request-method"),
                                    Symbol.intern(null, "opts")})})),
                            RT.keyword(null, "doc"), null}));
            // Metadata for the request-for var before :protocol is added; merging {:protocol
            // Apollo-var} into it yields four keys: :doc nil, :arglists, :name and :protocol.
            const__29 = (AFn) RT.map(new Object[]{RT.keyword(null, "doc"), null, RT.keyword(null, "arglists"),
                    PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{
                            Symbol.intern(null, "_"),
                            Symbol.intern(null, "service-name"),
                            Symbol.intern(null, "service-method"),
                            Symbol.intern(null, "request-method"),
                            Symbol.intern(null, "opts")})})),
                    RT.keyword(null, "name"),
                    ((IObj) Symbol.intern(null, "request-for"))
                            .withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"),
                                    PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{
                                            Symbol.intern(null, "_"),
                                            Symbol.intern(null, "service-name"),
                                            Symbol.intern(null, "service-method"),
                                            Symbol.intern(null, "request-method"),
                                            Symbol.intern(null, "opts")})})),
                                    RT.keyword(null, "doc"), null}))});
            // Key under which each method var's metadata points back at the Apollo var.
            const__30 = (Keyword) RT.keyword(null, "protocol");
            const__31 = (AFn) ((IObj) Symbol.intern(null, "ping"))
                    .withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"),
                            PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{
                                    Symbol.intern(null, "_")})})),
                            RT.keyword(null, "doc"), null}));
            // Same shape as const__29 but for ping, with a one-element arglist holding only the
            // underscore receiver; const__34 repeats this shape for connectors-ping.
            const__32 = (AFn) RT.map(new Object[]{RT.keyword(null, "doc"), null, RT.keyword(null, "arglists"),
                    PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{
                            Symbol.intern(null, "_")})})),
                    RT.keyword(null, "name"),
                    ((IObj) Symbol.intern(null, "ping"))
                            .withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"),
                                    PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{
                                            Symbol.intern(null, "_")})})),
                                    RT.keyword(null, "doc"), null}))});
            const__33 = (AFn) ((IObj) Symbol.intern(null, "connectors-ping"))
                    .withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"),
                            PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{
                                    Symbol.intern(null, "_")})})),
                            RT.keyword(null, "doc"), null}));
            const__34 = (AFn) RT.map(new Object[]{RT.keyword(null, "doc"), null, RT.keyword(null, "arglists"),
                    PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{
                            Symbol.intern(null, "_")})})),
                    RT.keyword(null, "name"),
                    ((IObj) Symbol.intern(null, "connectors-ping"))
                            .withMeta((IPersistentMap) RT.map(new Object[]{RT.keyword(null, "arglists"),
                                    PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{
                                            Symbol.intern(null, "_")})})),
                                    RT.keyword(null, "doc"), null}))});
            // -reset-methods receives the Apollo root read at the moment of its own call, so it
            // must run after alter-var-root to see the merged map.
            const__35 = (Var) RT.var("clojure.core", "-reset-methods");
            const__36 = (AFn) (Object) Symbol.intern(null, "Apollo");
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable unchecked, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable, a checked one included,
        // leaves here as it is; the RuntimeException return type is never produced and only lets
        // callers write throw rethrow$(...) to end the branch.
        throw (T) thrown;
    }
}
