/*
 * Handles the list request for realm configs: models.realm-config all reads the records from the
 * context's db, mapv runs view over each one, and the resulting vector is returned under :body
 * with status 200.
 */
package com.ixsadex.apollo_admin.controllers;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;


/** (defn all [{db :db} request]): 200 with every record, each through view. */
public final class realm_configs$all extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "db");
    public static final Keyword const__1 = RT.keyword(null, "status");
    public static final Keyword const__2 = RT.keyword(null, "body");
    public static final Keyword const__3 = RT.keyword(null, "route-params");
    public static final Keyword const__4 = RT.keyword(null, "id");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "all");
    public static final Var const__6 = RT.var("clojure.core", "mapv");
    public static final Var const__7 = RT.var("com.ixsadex.apollo-admin.controllers.realm-configs", "view");

    public Object invoke(Object p__1, Object request) {
        Object db = RT.get(p__1, const__0);
        // mapv yields a vector even when all returns null or an empty sequence, so an empty store
        // gives an empty vector body, not null.
        return RT.map(const__1, 200, const__2, ((IFn) const__6.getRawRoot()).invoke(const__7.getRawRoot(), ((IFn) const__5.getRawRoot()).invoke(db)));
    }
}
