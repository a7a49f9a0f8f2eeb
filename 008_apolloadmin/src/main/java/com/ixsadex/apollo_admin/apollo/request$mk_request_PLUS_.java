/*
 * Applies mk-request to the rest args, so the args must follow mk-request's parameter order. It
 * then reduces the full clj-http response to its status, its body and at most the content-type
 * header.
 */
package com.ixsadex.apollo_admin.apollo;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.RestFn;
import clojure.lang.Var;

import clojure.lang.PersistentArrayMap;


/** (defn- mk-request+ [& args]): like mk-request but returns a simplified response object: {:status :headers {"content-type" ..} :body}. */
public final class request$mk_request_PLUS_ extends RestFn {
    public static final Var const__0 = RT.var("clojure.core", "apply");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.apollo.request", "mk-request");

    public Object doInvoke(Object args) {
        Object r = ((IFn) const__0.getRawRoot()).invoke(const__1.getRawRoot(), args);
        Object headers = RT.get(r, RT.keyword(null, "headers"));
        // The header may come back in either casing; "Content-Type" is tried first, then the
        // lowercase key.
        Object ct = RT.get(headers, "Content-Type", RT.get(headers, "content-type"));
        return RT.map(RT.keyword(null, "status"), RT.get(r, RT.keyword(null, "status")),
                RT.keyword(null, "headers"), ct == null ? PersistentArrayMap.EMPTY : RT.map("content-type", ct),
                RT.keyword(null, "body"), RT.get(r, RT.keyword(null, "body")));
    }

    /**
     * A required arity of 0 puts every argument into the args seq passed to doInvoke.
     */
    public int getRequiredArity() {
        return 0;
    }
}
