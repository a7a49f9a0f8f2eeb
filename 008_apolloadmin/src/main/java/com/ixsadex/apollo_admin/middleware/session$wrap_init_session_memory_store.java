package com.ixsadex.apollo_admin.middleware;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;


/**
 * (defn- wrap-init-session-memory-store [handler {store :store}]): like ring's wrap-session over a
 * memory store kept in the atom store, and puts that atom into the request as :session-store, for
 * the time-sensitive session checks below. Other opts go to ring's wrap-session.
 */
public final class session$wrap_init_session_memory_store extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "store");
    public static final Keyword const__1 = RT.keyword(null, "session-store");
    public static final Var const__2 = RT.var("ring.middleware.session", "wrap-session");
    public static final Var const__3 = RT.var("ring.middleware.session.memory", "memory-store");

    public Object invoke(final Object handler, Object opts) {
        final Object store = RT.get(opts, const__0);
        IFn inner = new AFunction() {
            public Object invoke(Object request) {
                return ((IFn) handler).invoke(RT.assoc(request, const__1, store));
            }
        };
        return ((IFn) const__2.getRawRoot()).invoke(inner, RT.assoc(opts, const__0, ((IFn) const__3.getRawRoot()).invoke(store)));
    }
}
