/*
 * Assembles the session stack from the inside out: cookie attributes, conditional timeouts,
 * expired-session cleanup, and finally the memory-store session wrapper. One atom is made per call
 * and given both to the timeout check and to the memory store, so they read the same session map.
 */
package com.ixsadex.apollo_admin.middleware;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import clojure.lang.Atom;

/**
 * (defn wrap-session [handler opts]): sessions in memory (opts go to ring's wrap-session) with
 * the idle and absolute timeouts and the cleanup of expired sessions.
 */
public final class session$wrap_session extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.middleware.session", "wrap-set-session-attributes");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.middleware.session", "wrap-session-timeouts");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.middleware.session", "wrap-session-cleanup");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.middleware.session", "wrap-init-session-memory-store");
    public static final Keyword const__4 = RT.keyword(null, "store");

    public Object invoke(Object handler, Object opts) {
        Atom store = new Atom(clojure.lang.PersistentArrayMap.EMPTY);
        Object h = ((IFn) const__0.getRawRoot()).invoke(handler);
        h = ((IFn) const__1.getRawRoot()).invoke(h, RT.map(const__4, store));
        h = ((IFn) const__2.getRawRoot()).invoke(h);
        // This wrapper must be outermost: it places the atom in the request as :session-store,
        // which the cleanup step inside it reads.
        return ((IFn) const__3.getRawRoot()).invoke(h, RT.assoc(opts, const__4, store));
    }
}
