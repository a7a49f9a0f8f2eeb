package com.ixsadex.apollo_admin.middleware;

import clojure.lang.AFunction;
import clojure.lang.Keyword;
import clojure.lang.RT;

/** (defn- url-requires-auth? [req]): every route but those marked :public true needs an authenticated user. */
public final class authc$url_requires_auth_QMARK_ extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "service-map");
    public static final Keyword const__1 = RT.keyword(null, "public");

    public Object invoke(Object req) {
        return RT.booleanCast(RT.get(RT.get(req, const__0), const__1)) ? Boolean.FALSE : Boolean.TRUE;
    }
}
