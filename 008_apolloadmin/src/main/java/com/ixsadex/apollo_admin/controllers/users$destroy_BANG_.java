/*
 * Deletes the user named by the route id unless that id equals the caller's own id under :auth
 * :subject. In that case it answers 400 with an explanatory body; otherwise it answers 204.
 */
package com.ixsadex.apollo_admin.controllers;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;


/**
 * (defn destroy! [{db :db} {{user-id :id} :route-params, {{session-user-id :id} :subject} :auth}]):
 * deletes the user (204); users cannot delete themselves (400).
 */
public final class users$destroy_BANG_ extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "db");
    public static final Keyword const__1 = RT.keyword(null, "status");
    public static final Keyword const__2 = RT.keyword(null, "body");
    public static final Keyword const__3 = RT.keyword(null, "route-params");
    public static final Keyword const__4 = RT.keyword(null, "id");
    public static final Keyword const__5 = RT.keyword(null, "auth");
    public static final Keyword const__6 = RT.keyword(null, "subject");
    public static final Var const__7 = RT.var("com.ixsadex.apollo-admin.models.user", "delete-by-id!");
    public static final Object const__8 = RT.map(RT.keyword(null, "error"), "bad-request", RT.keyword(null, "message"), "You cannot delete yourself");

    public Object invoke(Object p__1, Object p__2) {
        Object db = RT.get(p__1, const__0);
        Object user_id = RT.get(RT.get(p__2, const__3), const__4);
        Object session_user_id = RT.get(RT.get(RT.get(p__2, const__5), const__6), const__4);
        // Util.equiv compares by Clojure value, so equal integers match even as Long and Integer.
        // When the route has no id the guard is skipped and delete-by-id! receives nil.
        if (user_id != null && Util.equiv(user_id, session_user_id)) {
            return RT.map(const__1, 400, const__2, const__8);
        }
        ((IFn) const__7.getRawRoot()).invoke(db, user_id);
        // The success response carries no :body key.
        return RT.map(const__1, 204);
    }
}
