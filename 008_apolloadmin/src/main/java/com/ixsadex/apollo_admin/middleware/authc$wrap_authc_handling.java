package com.ixsadex.apollo_admin.middleware;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn wrap-authc-handling [handler context]): a 401 for a route that needs an authenticated user
 * when there is none. The auth data (a realm's subject {:user :roles :realm-name}) gets the user
 * as its :subject too.
 */
public final class authc$wrap_authc_handling extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.middleware.authc", "url-requires-auth?");
    public static final Keyword const__1 = RT.keyword(null, "auth");
    public static final Keyword const__3 = RT.keyword(null, "subject");
    public static final Keyword const__4 = RT.keyword(null, "user");
    public static final Object const__2 = RT.map(RT.keyword(null, "status"), 401, RT.keyword(null, "body"),
            RT.map(RT.keyword(null, "error"), "unauthorized", RT.keyword(null, "message"), "Authentication required"));

    public Object invoke(final Object handler, Object context) {
        return new AFunction() {
            public Object invoke(Object request) {
                if (RT.get(request, const__1) == null && RT.booleanCast(((IFn) const__0.getRawRoot()).invoke(request))) {
                    return const__2;
                }
                Object auth = RT.get(request, const__1);
                if (auth != null && RT.get(auth, const__3) == null) {
                    request = RT.assoc(request, const__1, RT.assoc(auth, const__3, RT.get(auth, const__4)));
                }
                return ((IFn) handler).invoke(request);
            }
        };
    }
}
