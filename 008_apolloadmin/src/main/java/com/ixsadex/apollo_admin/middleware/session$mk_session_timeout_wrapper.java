/*
 * Stacks ring-session-timeout's idle and absolute timeout middleware over a handler; both get this
 * namespace's timeout values and the same 401 map as their timeout response.
 */
package com.ixsadex.apollo_admin.middleware;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;


/**
 * (defn- mk-session-timeout-wrapper [handler]): handler behind the idle (idle-timeout s) and
 * absolute (abs-timeout s) session timeouts; a timed-out session gets a 401 and is dropped.
 */
public final class session$mk_session_timeout_wrapper extends AFunction {
    public static final Var const__0 = RT.var("ring.middleware.session-timeout", "wrap-idle-session-timeout");
    public static final Var const__1 = RT.var("ring.middleware.session-timeout", "wrap-absolute-session-timeout");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.middleware.session", "idle-timeout");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.middleware.session", "abs-timeout");
    public static final Keyword const__4 = RT.keyword(null, "timeout");
    public static final Keyword const__5 = RT.keyword(null, "timeout-response");
    public static final Object const__6 = RT.map(RT.keyword(null, "status"), 401, RT.keyword(null, "body"),
            RT.map(RT.keyword(null, "error"), "session-timeout", RT.keyword(null, "message"), "The session has expired"));

    public Object invoke(Object handler) {
        // The idle-timeout and abs-timeout roots are read here, when the wrapper is built, so
        // changing those vars later does not affect a wrapper already made.
        Object idle = ((IFn) const__0.getRawRoot()).invoke(handler, RT.map(const__4, const__2.getRawRoot(), const__5, const__6));
        // Because it is applied second, the absolute wrapper is outermost and sees each request
        // before the idle one does.
        return ((IFn) const__1.getRawRoot()).invoke(idle, RT.map(const__4, const__3.getRawRoot(), const__5, const__6));
    }
}
