/*
 * Creates and stores a user. create builds the record, and validate checks it against UserSchema;
 * the value validate returns is what is used from then on. A lookup by username and realm rejects
 * a duplicate. insert! then writes the record to "users", and deserialize reads the stored row
 * back.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn create! [db data]): validates a new user against UserSchema, refuses a username taken in its realm, stores it. */
public final class user$create_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models.user", "create");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models", "validate");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.models.user", "UserSchema");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.models.user", "find-by-username-and-realm");
    public static final Keyword const__4 = RT.keyword(null, "username");
    public static final Keyword const__5 = RT.keyword(null, "realm-name");
    public static final Var const__6 = RT.var("com.ixsadex.apollo-admin.proto.db", "insert!");
    public static final Var const__7 = RT.var("com.ixsadex.apollo-admin.models.user", "deserialize");

    public Object invoke(Object db, Object data) {
        Object user = ((IFn) const__1.getRawRoot()).invoke(const__2.getRawRoot(), ((IFn) const__0.getRawRoot()).invoke(data));
        // Any non-nil match means the username is taken in that realm; the same :username under a
        // different :realm-name passes.
        if (((IFn) const__3.getRawRoot()).invoke(db, RT.get(user, const__4), RT.get(user, const__5)) != null) {
            // The ex-info data puts "already-exists" under :username in :errors, the same shape
            // assert-valid-password! uses for :password.
            throw new ExceptionInfo("Username already exists in this realm", (IPersistentMap) RT.map(RT.keyword(null, "type"), RT.keyword(null, "validation-error"),
                    RT.keyword(null, "errors"), RT.map(const__4, "already-exists")));
        }
        return ((IFn) const__7.getRawRoot()).invoke(((IFn) const__6.getRawRoot()).invoke(db, "users", user));
    }
}
