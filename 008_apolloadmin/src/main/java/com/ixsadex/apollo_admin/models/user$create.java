/*
 * Builds a new user map without storing it. A present :password is validated and hashed. Then
 * apply-id runs, a :created-at from now is added, and :role-names and :permissions are turned into
 * sets, in that order.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn create [data]): a new user from request data: a given :password is checked and hashed; an id,
 * :created-at now, :role-names and :permissions as sets.
 */
public final class user$create extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "password");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models.user", "assert-valid-password!");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.models.user", "hash-pass");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.models", "apply-id");
    public static final Var const__4 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "now");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "maybe-update-in");
    public static final Object const__6 = RT.vector(RT.keyword(null, "role-names"));
    public static final Object const__7 = RT.vector(RT.keyword(null, "permissions"));
    public static final Var const__8 = RT.var("clojure.core", "set");

    public Object invoke(Object data) {
        // The test is on key presence, not on the value, so {:password nil} still reaches
        // assert-valid-password! and fails with missing-required-key. The check must come before
        // hash-pass, which removes :password.
        if (RT.booleanCast(RT.contains(data, const__0))) {
            ((IFn) const__1.getRawRoot()).invoke(RT.get(data, const__0));
        }
        Object user = ((IFn) const__3.getRawRoot()).invoke(((IFn) const__2.getRawRoot()).invoke(data));
        user = RT.assoc(user, RT.keyword(null, "created-at"), ((IFn) const__4.getRawRoot()).invoke());
        // set collapses duplicates, so :role-names ["admin" "admin"] ends up as #{"admin"};
        // :permissions gets the same treatment on the next line.
        user = ((IFn) const__5.getRawRoot()).invoke(user, const__6, const__8.getRawRoot());
        return ((IFn) const__5.getRawRoot()).invoke(user, const__7, const__8.getRawRoot());
    }
}
