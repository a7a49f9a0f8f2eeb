/*
 * Lists users. It loads all roles once, then builds each user's view against that shared role
 * list, and collects the views in the order user/all returns them, with status 200.
 */
package com.ixsadex.apollo_admin.controllers;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;


/** (defn collection [{db :db} request]): 200 with every user. */
public final class users$collection extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "db");
    public static final Keyword const__1 = RT.keyword(null, "status");
    public static final Keyword const__2 = RT.keyword(null, "body");
    public static final Keyword const__3 = RT.keyword(null, "route-params");
    public static final Keyword const__4 = RT.keyword(null, "id");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.models.user", "all");
    public static final Var const__6 = RT.var("com.ixsadex.apollo-admin.models.role", "all");
    public static final Var const__7 = RT.var("com.ixsadex.apollo-admin.controllers.users", "user-view");

    public Object invoke(Object p__1, Object request) {
        Object db = RT.get(p__1, const__0);
        // Roles are fetched a single time and reused, so n users cost one role/all call rather
        // than n.
        Object all_roles = ((IFn) const__6.getRawRoot()).invoke(db);
        // With no users the loop never runs and the body is an empty vector.
        Object users = clojure.lang.PersistentVector.EMPTY;
        for (ISeq s = RT.seq(((IFn) const__5.getRawRoot()).invoke(db)); s != null; s = s.next()) {
            users = RT.conj((clojure.lang.IPersistentCollection) users, ((IFn) const__7.getRawRoot()).invoke(s.first(), all_roles));
        }
        return RT.map(const__1, 200, const__2, users);
    }
}
