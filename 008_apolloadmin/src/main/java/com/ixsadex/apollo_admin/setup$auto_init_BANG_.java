/*
 * Runs do-auto-init! on the context's db while holding the startup lock at startup-lock-path,
 * taken through the db's :client with a 30-second wait, and hands the context back.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import java.util.concurrent.TimeUnit;

/** (defn auto-init! [{db :db :as context}]): do-auto-init! under the global startup lock at start-up; returns context. */
public final class setup$auto_init_BANG_ extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "db");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.setup", "with-global-lock*");
    public static final Keyword const__2 = RT.keyword(null, "client");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.setup", "startup-lock-path");
    /**
     * The lock wait, read with TimeUnit.SECONDS below as 30 seconds.
     */
    public static final Object const__4 = 30L;
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.setup", "do-auto-init!");

    public Object invoke(Object context) {
        final Object db = RT.get(context, const__0);
        ((IFn) const__1.getRawRoot()).invoke(RT.get(db, const__2), const__3.getRawRoot(), const__4, TimeUnit.SECONDS, new AFunction() {
            public Object invoke() {
                return ((IFn) const__5.getRawRoot()).invoke(db);
            }
        });
        // The lock call's result, the init meta from do-auto-init!, is dropped, and the context is
        // returned as given.
        return context;
    }
}
