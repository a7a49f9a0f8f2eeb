package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn- do-auto-init! [db]): makes sure every collection exists; returns the init meta (nil before setup). */
public final class setup$do_auto_init_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.proto.db", "create-collections!");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.setup", "get-init-meta");

    public Object invoke(Object db) {
        ((IFn) const__0.getRawRoot()).invoke(db);
        return ((IFn) const__1.getRawRoot()).invoke(db);
    }
}
