/*
 * Updates a role. It checks the id exists, keeps only the request keys named by RoleUpdateSchema,
 * turns :permissions into a set, validates the result against that schema, and writes it to
 * "roles" with a fresh :updated-at, returning the written row deserialized.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn update-by-id! [db id data]): the keys of RoleUpdateSchema taken from data (:permissions as a set),
 * validated, and merged into the stored role with :updated-at now.
 */
public final class role$update_by_id_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models.role", "get-by-id");
    public static final Var const__1 = RT.var("clojure.core", "select-keys");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.models", "schema-keys");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.models.role", "RoleUpdateSchema");
    public static final Var const__4 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "maybe-update-in");
    public static final Object const__5 = RT.vector(RT.keyword(null, "permissions"));
    public static final Var const__6 = RT.var("clojure.core", "set");
    public static final Var const__7 = RT.var("com.ixsadex.apollo-admin.models", "validate");
    public static final Var const__8 = RT.var("com.ixsadex.apollo-admin.proto.db", "update-by-id!");
    public static final Var const__9 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "now");
    public static final Var const__10 = RT.var("com.ixsadex.apollo-admin.models.role", "deserialize");

    public Object invoke(Object db, Object id, Object data) {
        ((IFn) const__0.getRawRoot()).invoke(db, id);
        // Keys outside what schema-keys returns for RoleUpdateSchema are dropped, so the same
        // schema decides both which fields may change and how they are checked.
        Object changes = ((IFn) const__1.getRawRoot()).invoke(data, ((IFn) const__2.getRawRoot()).invoke(const__3.getRawRoot()));
        // The set conversion runs before validate, so the schema sees :permissions as a set, just
        // as create! converts before checking RoleSchema.
        changes = ((IFn) const__4.getRawRoot()).invoke(changes, const__5, const__6.getRawRoot());
        ((IFn) const__7.getRawRoot()).invoke(const__3.getRawRoot(), changes);
        // Only the selected changes and :updated-at are written; :created-at and other stored
        // fields are not in this map.
        Object updated = ((IFn) const__8.getRawRoot()).invoke(db, "roles", id, RT.assoc(changes, RT.keyword(null, "updated-at"), ((IFn) const__9.getRawRoot()).invoke()));
        return ((IFn) const__10.getRawRoot()).invoke(updated);
    }
}
