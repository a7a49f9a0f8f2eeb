/*
 * Answers a session lookup from the request's :auth value. A missing value returns a fixed 401
 * map. Otherwise every map inside the value loses :password-hash, and the rest is sent camelCased
 * with status 200.
 */
package com.ixsadex.apollo_admin.controllers;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import clojure.lang.IPersistentMap;

/** (defn show [context request]): 200 with the session's auth data (no password hash); 401 without one. */
public final class session$show extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "auth");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "camelcase-keys");
    public static final Var const__2 = RT.var("clojure.walk", "postwalk");
    public static final Keyword const__3 = RT.keyword(null, "password-hash");
    /**
     * One immutable 401 response, built once when the class loads and returned unchanged for every
     * request without :auth.
     */
    public static final Object const__4 = RT.map(RT.keyword(null, "status"), 401, RT.keyword(null, "body"),
            RT.map(RT.keyword(null, "error"), "unauthorized", RT.keyword(null, "message"), "Not logged in"));

    public Object invoke(Object context, Object request) {
        Object auth = RT.get(request, const__0);
        if (auth == null) {
            return const__4;
        }
        // postwalk rebuilds the value from the bottom up, so the dissoc reaches maps at any depth:
        // {:subject {:id 1 :password-hash h}} becomes {:subject {:id 1}}, and values that are not
        // maps pass through as they are.
        Object shown = ((IFn) const__2.getRawRoot()).invoke(new AFunction() {
            public Object invoke(Object x) {
                return (x instanceof IPersistentMap) ? RT.dissoc(x, const__3) : x;
            }
        }, auth);
        return RT.map(RT.keyword(null, "status"), 200, RT.keyword(null, "body"), ((IFn) const__1.getRawRoot()).invoke(shown));
    }
}
