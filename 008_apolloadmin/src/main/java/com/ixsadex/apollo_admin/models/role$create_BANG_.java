/*
 * Creates and stores a role. It builds the map with create, checks it against RoleSchema, looks up
 * the name, and inserts into "roles" only when the name is free, returning the inserted row
 * deserialized. A taken name raises ex-info of type :validation-error with {:name
 * "already-exists"} under :errors.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn create! [db data]): validates a new role against RoleSchema, refuses a taken name, and stores it. */
public final class role$create_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models.role", "create");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models", "validate");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.models.role", "RoleSchema");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.models.role", "find-by-name");
    public static final Keyword const__4 = RT.keyword(null, "name");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.proto.db", "insert!");
    public static final Var const__6 = RT.var("com.ixsadex.apollo-admin.models.role", "deserialize");

    public Object invoke(Object db, Object data) {
        // From here on the role is what models/validate returns, so the name check and the insert
        // both use that result rather than create's raw output.
        Object role = ((IFn) const__1.getRawRoot()).invoke(const__2.getRawRoot(), ((IFn) const__0.getRawRoot()).invoke(data));
        // Any non-nil find-by-name result counts as taken, with names compared however
        // find-by-name's query compares them.
        if (((IFn) const__3.getRawRoot()).invoke(db, RT.get(role, const__4)) != null) {
            throw new ExceptionInfo("Role name already exists", (IPersistentMap) RT.map(RT.keyword(null, "type"), RT.keyword(null, "validation-error"),
                    RT.keyword(null, "errors"), RT.map(const__4, "already-exists")));
        }
        // insert! hands back the stored row, which deserialize turns back into a role with
        // :permissions as a set.
        return ((IFn) const__6.getRawRoot()).invoke(((IFn) const__5.getRawRoot()).invoke(db, "roles", role));
    }
}
