/*
 * Wraps a handler so that it sees the request with its :uri passed through
 * remove-slash-if-present.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;


/** (defn- wrap-strip-trailing-slash [handler]): if the requested url has a trailing slash, remove it. */
public final class middleware$wrap_strip_trailing_slash extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.middleware", "remove-slash-if-present");
    public static final Keyword const__1 = RT.keyword(null, "uri");
    public static final Object const__2 = RT.vector(RT.keyword(null, "uri"));

    public Object invoke(final Object handler) {
        return new AFunction() {
            public Object invoke(Object request) {
                // The [:uri] path makes assoc-in replace only :uri: "/users/" becomes "/users",
                // while "/" and "/users" pass unchanged.
                return ((IFn) handler).invoke(((IFn) const__0.getRawRoot()).invoke(RT.get(request, const__1), request, const__2));
            }
        };
    }
}
