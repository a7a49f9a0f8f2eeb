package com.ixsadex.apollo_admin.middleware;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;


/**
 * (defn authorized? [security auth-data request]): whether the authenticated user may call the
 * request: Security's authorized? with the permission for the request's method on its path
 * (serialized as lib.apollo.security does); for a route of the API service, the path is the
 * service's own, without /api/apollo or /api/apollo-nodes/:node.
 */
public final class authz$authorized_QMARK_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.proto.security", "authorized?");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.lib.apollo.security", "serialize-permission");
    public static final Keyword const__2 = RT.keyword(null, "request-method");
    public static final Keyword const__3 = RT.keyword(null, "uri");
    public static final java.util.regex.Pattern const__4 = java.util.regex.Pattern.compile("^/api/apollo(-nodes/[^/]+)?");

    public Object invoke(Object security, Object auth_data, Object request) {
        String path = (String) RT.get(request, const__3);
        if (RT.booleanCast(RT.get(RT.get(request, RT.keyword(null, "service-map")), RT.keyword(null, "apollo")))) {
            path = const__4.matcher(path).replaceFirst("");
        }
        Object permission = ((IFn) const__1.getRawRoot()).invoke(RT.map(RT.keyword(null, "methods"),
                RT.vector(((Keyword) RT.get(request, const__2)).getName().toUpperCase()), RT.keyword(null, "path"), path));
        return RT.booleanCast(((IFn) const__0.getRawRoot()).invoke(security, auth_data, permission)) ? Boolean.TRUE : Boolean.FALSE;
    }
}
