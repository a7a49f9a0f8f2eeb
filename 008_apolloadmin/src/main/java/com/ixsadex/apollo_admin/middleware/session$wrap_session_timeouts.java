/*
 * Picks, per request, between the handler behind the timeout middleware and the bare handler,
 * asking update-session-timeouts? with the store atom from the options.
 */
package com.ixsadex.apollo_admin.middleware;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;


/**
 * (defn- wrap-session-timeouts [handler {:keys [store]}]): allows the ring-session-timeout MW to
 * act on new (POST login), or existing sessions. Does nothing for other requests.
 */
public final class session$wrap_session_timeouts extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "store");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.middleware.session", "mk-session-timeout-wrapper");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.middleware.session", "update-session-timeouts?");

    public Object invoke(final Object handler, Object p__7530) {
        final Object store = RT.get(p__7530, const__0);
        // The timed wrapper is built once here, not per request.
        final Object wrapped = ((IFn) const__1.getRawRoot()).invoke(handler);
        return new AFunction() {
            public Object invoke(Object request) {
                // The check is false for a non-empty session whose key is nil or absent from the
                // store, and such a request bypasses the timeouts.
                if (RT.booleanCast(((IFn) const__2.getRawRoot()).invoke(request, store))) {
                    return ((IFn) wrapped).invoke(request);
                }
                return ((IFn) handler).invoke(request);
            }
        };
    }
}
