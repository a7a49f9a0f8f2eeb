package com.ixsadex.apollo_admin.middleware;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn wrap-authc [handler context]): authentication: the session's auth data, else SPNEGO,
 * else basic auth; then the 401 for routes that need a user.
 */
public final class authc$wrap_authc extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.middleware.authc", "wrap-authc-handling");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.middleware.authc.basic", "handler");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.middleware.authc.spnego", "wrap-spnego");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.middleware.authc", "wrap-session-auth-data");

    public Object invoke(Object handler, Object context) {
        Object h = ((IFn) const__0.getRawRoot()).invoke(handler, context);
        h = ((IFn) ((IFn) const__1.getRawRoot()).invoke(context)).invoke(h);
        h = ((IFn) ((IFn) const__2.getRawRoot()).invoke(context)).invoke(h);
        return ((IFn) const__3.getRawRoot()).invoke(h, context);
    }
}
