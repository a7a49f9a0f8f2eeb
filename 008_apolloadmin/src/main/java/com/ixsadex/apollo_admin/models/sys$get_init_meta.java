package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn get-init-meta [db]): the "init-meta" record of the "sys" type, nil before setup. */
public final class sys$get_init_meta extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.proto.db", "get-by-id");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models.sys", "deserialize");

    public Object invoke(Object db) {
        return ((IFn) const__1.getRawRoot()).invoke(((IFn) const__0.getRawRoot()).invoke(db, "sys", "init-meta"));
    }
}
