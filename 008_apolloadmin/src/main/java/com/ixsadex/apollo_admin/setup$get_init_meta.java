package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn get-init-meta [db]): the setup result stored by models.sys, nil while the system is not set up. */
public final class setup$get_init_meta extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models.sys", "get-init-meta");

    public Object invoke(Object db) {
        return ((IFn) const__0.getRawRoot()).invoke(db);
    }
}
