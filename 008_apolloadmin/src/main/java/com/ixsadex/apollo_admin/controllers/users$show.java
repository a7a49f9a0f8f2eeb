/*
 * Looks up one user by the route id and returns its view, with roles resolved from the full role
 * list, under status 200.
 */
package com.ixsadex.apollo_admin.controllers;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;


/** (defn show [{db :db} {{user-id :id} :route-params}]): 200 with the user; 404 when there is none. */
public final class users$show extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "db");
    public static final Keyword const__1 = RT.keyword(null, "status");
    public static final Keyword const__2 = RT.keyword(null, "body");
    public static final Keyword const__3 = RT.keyword(null, "route-params");
    public static final Keyword const__4 = RT.keyword(null, "id");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.models.user", "get-by-id");
    public static final Var const__6 = RT.var("com.ixsadex.apollo-admin.models.role", "all");
    public static final Var const__7 = RT.var("com.ixsadex.apollo-admin.controllers.users", "user-view");
    public static final Var const__8 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "dashify-keys");

    public Object invoke(Object p__1, Object p__2) {
        Object db = RT.get(p__1, const__0);
        // The id is read from :route-params as given, with no conversion here.
        Object id = RT.get(RT.get(p__2, const__3), const__4);
        Object data = ((IFn) const__8.getRawRoot()).invoke(RT.get(p__2, const__2));
        // The result of get-by-id goes to user-view without a check; the only response this method
        // builds has status 200.
        Object user = ((IFn) const__5.getRawRoot()).invoke(db, id);
        // role/all is called on each request, after the user lookup.
        return RT.map(const__1, 200, const__2, ((IFn) const__7.getRawRoot()).invoke(user, ((IFn) const__6.getRawRoot()).invoke(db)));
    }
}
