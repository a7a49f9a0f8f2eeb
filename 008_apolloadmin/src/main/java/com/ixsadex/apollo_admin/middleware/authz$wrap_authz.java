/*
 * Wraps a handler so that each authenticated request on a route that requires-authz? accepts is
 * checked with authorized?. A denial returns a fixed 403 map instead of calling the handler, and
 * the security component is read from the context once.
 */
package com.ixsadex.apollo_admin.middleware;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;


/** (defn wrap-authz [handler context]): a 403 for a route the authenticated user has no permission for. */
public final class authz$wrap_authz extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "security");
    public static final Keyword const__1 = RT.keyword(null, "service-map");
    public static final Keyword const__2 = RT.keyword(null, "auth");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.middleware.authz", "requires-authz?");
    public static final Var const__4 = RT.var("com.ixsadex.apollo-admin.middleware.authz", "authorized?");
    public static final Object const__5 = RT.map(RT.keyword(null, "status"), 403, RT.keyword(null, "body"),
            RT.map(RT.keyword(null, "error"), "forbidden", RT.keyword(null, "message"), "Not allowed"));

    public Object invoke(final Object handler, Object context) {
        final Object security = RT.get(context, const__0);
        return new AFunction() {
            public Object invoke(Object request) {
                Object sm = RT.get(request, const__1);
                Object auth = RT.get(request, const__2);
                // A request without :auth passes unchecked, so anonymous callers are not rejected
                // here; because of the && order, authorized? runs only for routes that need it.
                if (auth != null && RT.booleanCast(((IFn) const__3.getRawRoot()).invoke(sm))
                        && !RT.booleanCast(((IFn) const__4.getRawRoot()).invoke(security, auth, request))) {
                    // The same constant map is returned for every denial.
                    return const__5;
                }
                return ((IFn) handler).invoke(request);
            }
        };
    }
}
