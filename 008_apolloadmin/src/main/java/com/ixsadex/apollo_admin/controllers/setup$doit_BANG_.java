/*
 * Runs first-time setup with options taken from the request body. The body's keys are dashified
 * first, and whatever setup! returns is sent camelCased with status 200.
 */
package com.ixsadex.apollo_admin.controllers;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import clojure.lang.PersistentArrayMap;

/** (defn doit! [{db :db} request]): first-run setup (setup/setup!) with the body's options; 200 with the init meta. */
public final class setup$doit_BANG_ extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "db");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.setup", "setup!");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "dashify-keys");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "camelcase-keys");

    public Object invoke(Object p__1, Object request) {
        Object db = RT.get(p__1, const__0);
        Object opts = ((IFn) const__2.getRawRoot()).invoke(RT.get(request, RT.keyword(null, "body")));
        // A null options map is replaced by an empty one, so setup! receives a map even when the
        // request has no body.
        Object result = ((IFn) const__1.getRawRoot()).invoke(db, opts == null ? PersistentArrayMap.EMPTY : opts);
        return RT.map(RT.keyword(null, "status"), 200, RT.keyword(null, "body"), ((IFn) const__3.getRawRoot()).invoke(result));
    }
}
