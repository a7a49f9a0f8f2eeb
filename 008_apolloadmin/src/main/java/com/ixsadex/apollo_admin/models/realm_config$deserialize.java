package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn deserialize [data]): a stored realm config with its dates read back. */
public final class realm_config$deserialize extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models", "deserialize");

    public Object invoke(Object data) {
        return ((IFn) const__0.getRawRoot()).invoke(data);
    }
}
