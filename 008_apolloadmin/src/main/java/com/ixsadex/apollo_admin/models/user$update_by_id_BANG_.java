/*
 * Updates a stored user. The user must exist, and a supplied password is checked and hashed. data
 * is then cut down to the keys of UserUpdateSchema, and role and permission lists become sets. The
 * result is validated, stamped with :updated-at and written, and the stored row is deserialized.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn update-by-id! [db id {new-password :password :as data}]): a new password is checked and hashed; the keys of
 * UserUpdateSchema taken from data are validated and merged into the stored user with :updated-at now.
 */
public final class user$update_by_id_BANG_ extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "password");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models.user", "get-by-id");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.models.user", "assert-valid-password!");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.models.user", "hash-pass");
    public static final Var const__4 = RT.var("clojure.core", "select-keys");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.models", "schema-keys");
    public static final Var const__6 = RT.var("com.ixsadex.apollo-admin.models.user", "UserUpdateSchema");
    public static final Var const__7 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "maybe-update-in");
    public static final Object const__8 = RT.vector(RT.keyword(null, "role-names"));
    public static final Object const__9 = RT.vector(RT.keyword(null, "permissions"));
    public static final Var const__10 = RT.var("clojure.core", "set");
    public static final Var const__11 = RT.var("com.ixsadex.apollo-admin.models", "validate");
    public static final Var const__12 = RT.var("com.ixsadex.apollo-admin.proto.db", "update-by-id!");
    public static final Var const__13 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "now");
    public static final Var const__14 = RT.var("com.ixsadex.apollo-admin.models.user", "deserialize");

    public Object invoke(Object db, Object id, Object data) {
        // new_password is read first. The get-by-id call that follows is there only to throw
        // :db/record-not-found for an unknown id, and it does so before any password check.
        Object new_password = RT.get(data, const__0);
        ((IFn) const__1.getRawRoot()).invoke(db, id);
        if (RT.booleanCast(RT.contains(data, const__0))) {
            ((IFn) const__2.getRawRoot()).invoke(new_password);
        }
        // hash-pass turns :password into :password-hash before select-keys runs. So {:password
        // "s3cretpass" :nickname "x"} becomes a map with :password-hash and :nickname, and only
        // the keys returned by schema-keys survive; any other key is dropped without an error.
        Object changes = ((IFn) const__4.getRawRoot()).invoke(((IFn) const__3.getRawRoot()).invoke(data),
                ((IFn) const__5.getRawRoot()).invoke(const__6.getRawRoot()));
        changes = ((IFn) const__7.getRawRoot()).invoke(changes, const__8, const__10.getRawRoot());
        changes = ((IFn) const__7.getRawRoot()).invoke(changes, const__9, const__10.getRawRoot());
        ((IFn) const__11.getRawRoot()).invoke(const__6.getRawRoot(), changes);
        // :updated-at is added after validation, so the schema never sees it. The map written
        // holds only the selected changes plus that timestamp.
        Object updated = ((IFn) const__12.getRawRoot()).invoke(db, "users", id, RT.assoc(changes, RT.keyword(null, "updated-at"), ((IFn) const__13.getRawRoot()).invoke()));
        return ((IFn) const__14.getRawRoot()).invoke(updated);
    }
}
