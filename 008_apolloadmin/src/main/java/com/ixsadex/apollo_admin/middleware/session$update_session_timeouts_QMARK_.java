package com.ixsadex.apollo_admin.middleware;

import clojure.lang.AFunction;
import clojure.lang.Keyword;
import clojure.lang.RT;

import clojure.lang.Atom;

/**
 * (defn- update-session-timeouts? [request store]): true if the session state for the current
 * session key hasn't been removed from store, or the session data ring provided is empty.
 */
public final class session$update_session_timeouts_QMARK_ extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "session");
    public static final Keyword const__1 = RT.keyword("session", "key");

    public Object invoke(Object request, Object store) {
        if (RT.seq(RT.get(request, const__0)) == null) {
            return Boolean.TRUE;
        }
        Object key = RT.get(request, const__1);
        return (key != null && RT.booleanCast(RT.contains(((Atom) store).deref(), key))) ? Boolean.TRUE : Boolean.FALSE;
    }
}
