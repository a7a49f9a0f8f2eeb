/*
 * Reads a stored user back. The shared models deserialize runs first. Then :role-names and
 * :permissions each go through maybe-update-in with set, so a stored ["a" "b"] becomes #{"a" "b"}.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn deserialize [data]): a stored user with its dates read back and :role-names and :permissions as sets. */
public final class user$deserialize extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models", "deserialize");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "maybe-update-in");
    public static final Object const__2 = RT.vector(RT.keyword(null, "role-names"));
    public static final Object const__3 = RT.vector(RT.keyword(null, "permissions"));
    public static final Var const__4 = RT.var("clojure.core", "set");

    public Object invoke(Object data) {
        // The helper is fetched once and used for both fields; its root is read on each call, so a
        // later redefinition takes effect on the next call.
        IFn maybe_update_in = (IFn) const__1.getRawRoot();
        Object user = ((IFn) const__0.getRawRoot()).invoke(data);
        user = maybe_update_in.invoke(user, const__2, const__4.getRawRoot());
        return maybe_update_in.invoke(user, const__3, const__4.getRawRoot());
    }
}
