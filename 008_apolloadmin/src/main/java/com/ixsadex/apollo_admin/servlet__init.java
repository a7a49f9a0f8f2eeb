/*
 * Loads the servlet namespace when this class is initialized. It switches to the namespace, runs
 * its ns setup, records it in loaded-libs, gives service-method its metadata without binding a
 * root, and binds -service to servlet$_service. Because -service calls service-method's root, that
 * root must be set before the servlet handles requests.
 */
package com.ixsadex.apollo_admin;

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
 * Loader class for com.ixsadex.apollo-admin.servlet, the namespace behind the gen-class servlet:
 * service-method (set by the listener once the app has started) and -service, which hands every
 * request to it.
 */
public class servlet__init {
    public static Var const__0;
    public static AFn const__1;
    public static AFn const__2;
    public static Var const__3;
    public static AFn const__4;
    public static Var const__5;
    public static AFn const__6;

    static {
        try {
            // load() reads these constants, so __init0 must run first.
            __init0();
            // pushNSandLoader binds the current namespace and the loader for load(), and the
            // popThreadBindings in finally undoes it.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.servlet__init").getClassLoader());
            try {
                load();
            } finally {
                Var.popThreadBindings();
            }
        } catch (Throwable t) {
            // rethrow passes the throwable on as it is, checked or not, without wrapping it or
            // declaring it.
            throw rethrow(t);
        }
    }

    public static void load() throws Exception {
        ((IFn) const__0.getRawRoot()).invoke(const__1);
        ((IFn) new servlet$loading__4958__auto__()).invoke();
        // Skips the loaded-libs step only when the namespace being loaded is clojure.core, which
        // this one is not.
        if (!((Symbol) const__1).equals(const__2)) {
            LockingTransaction.runInTransaction((Callable) new servlet$fn__7873());
        }
        // (def service-method): declared without a root; the listener binds it.
        Var serviceMethod = const__3;
        // The metadata holds source file, line and column, and no root is bound, so service-method
        // stays unbound here.
        serviceMethod.setMeta((IPersistentMap) const__4);
        Var service = const__5;
        service.setMeta((IPersistentMap) const__6);
        service.bindRoot(new servlet$_service());
    }

    public static void __init0() {
        const__0 = (Var) RT.var("clojure.core", "in-ns");
        const__1 = (AFn) Symbol.intern(null, "com.ixsadex.apollo-admin.servlet");
        const__2 = (AFn) Symbol.intern(null, "clojure.core");
        const__3 = (Var) RT.var("com.ixsadex.apollo-admin.servlet", "service-method");
        const__4 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/servlet.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 3 });
        const__5 = (Var) RT.var("com.ixsadex.apollo-admin.servlet", "-service");
        const__6 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/servlet.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 4,
                RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "servlet"), Symbol.intern(null, "request"), Symbol.intern(null, "response") }) })) });
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
