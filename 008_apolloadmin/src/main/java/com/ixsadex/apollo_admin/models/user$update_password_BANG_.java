/*
 * Changes a password only after the current one matches. The user is fetched by id, and
 * verify-password compares current-password with its stored :password-hash. On success,
 * update-by-id! is called with just the new :password.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn update-password! [db id {:keys [password current-password] :as data}]): sets a new password once the
 * current one is verified against the stored hash.
 */
public final class user$update_password_BANG_ extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "password");
    public static final Keyword const__1 = RT.keyword(null, "current-password");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.models.user", "get-by-id");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.models.user", "verify-password");
    public static final Keyword const__4 = RT.keyword(null, "password-hash");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.models.user", "update-by-id!");

    public Object invoke(Object db, Object id, Object data) {
        Object password = RT.get(data, const__0);
        Object current_password = RT.get(data, const__1);
        Object user = ((IFn) const__2.getRawRoot()).invoke(db, id);
        // verify-password returns false for a nil current-password or a nil stored hash, so
        // leaving out :current-password fails here with {:current-password "invalid"}.
        if (!RT.booleanCast(((IFn) const__3.getRawRoot()).invoke(current_password, RT.get(user, const__4)))) {
            throw new ExceptionInfo("Current password is not valid", (IPersistentMap) RT.map(RT.keyword(null, "type"), RT.keyword(null, "validation-error"),
                    RT.keyword(null, "errors"), RT.map(const__1, "invalid")));
        }
        // {:password password} always contains the key, so update-by-id! runs
        // assert-valid-password!. A missing new password then fails as missing-required-key, and
        // "abc" fails as too-short (min 8).
        return ((IFn) const__5.getRawRoot()).invoke(db, id, RT.map(const__0, password));
    }
}
