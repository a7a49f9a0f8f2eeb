package com.ixsadex.apollo_admin.middleware;

import clojure.lang.AFunction;
import clojure.lang.Keyword;
import clojure.lang.RT;


/**
 * (defn- requires-authz? [service-map]): if the service-map contains a name and method it's
 * subject to an authz check; routes that say whether they are :public are not.
 */
public final class authz$requires_authz_QMARK_ extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "service-name");
    public static final Keyword const__1 = RT.keyword(null, "service-method");
    public static final Keyword const__2 = RT.keyword(null, "public");

    public Object invoke(Object service_map) {
        return (RT.get(service_map, const__0) != null && RT.get(service_map, const__1) != null
                && !RT.booleanCast(RT.contains(service_map, const__2))) ? Boolean.TRUE : Boolean.FALSE;
    }
}
