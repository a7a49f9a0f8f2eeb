/*
 * Runs do-setup! with db and opts while holding the startup lock at startup-lock-path, taken
 * through the db's :client with a 30-second wait, and returns what the lock call returns.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import java.util.concurrent.TimeUnit;

/** (defn setup! [db opts]): do-setup! under the global startup lock, so only one instance sets the system up. */
public final class setup$setup_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.setup", "with-global-lock*");
    public static final Keyword const__1 = RT.keyword(null, "client");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.setup", "startup-lock-path");
    /**
     * The wait, read with TimeUnit.SECONDS as 30 seconds; auto-init! passes the same lock path and
     * the same wait.
     */
    public static final Object const__3 = 30L;
    public static final Var const__4 = RT.var("com.ixsadex.apollo-admin.setup", "do-setup!");

    public Object invoke(final Object db, final Object opts) {
        return ((IFn) const__0.getRawRoot()).invoke(RT.get(db, const__1), const__2.getRawRoot(), const__3, TimeUnit.SECONDS, new AFunction() {
            public Object invoke() {
                return ((IFn) const__4.getRawRoot()).invoke(db, opts);
            }
        });
    }
}
