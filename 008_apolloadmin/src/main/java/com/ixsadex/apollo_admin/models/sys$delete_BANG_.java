package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn delete! [db]): removes the init meta, so the system counts as not set up. */
public final class sys$delete_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.proto.db", "delete-by-id!");

    public Object invoke(Object db) {
        return ((IFn) const__0.getRawRoot()).invoke(db, "sys", "init-meta");
    }
}
