package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn deserialize [data]): a stored role with its dates read back and :permissions as a set. */
public final class role$deserialize extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models", "deserialize");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "maybe-update-in");
    public static final Object const__2 = RT.vector(RT.keyword(null, "permissions"));
    public static final Var const__3 = RT.var("clojure.core", "set");

    public Object invoke(Object data) {
        Object role = ((IFn) const__0.getRawRoot()).invoke(data);
        return ((IFn) const__1.getRawRoot()).invoke(role, const__2, const__3.getRawRoot());
    }
}
