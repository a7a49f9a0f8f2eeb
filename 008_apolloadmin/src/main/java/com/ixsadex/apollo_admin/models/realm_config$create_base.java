package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn create-base [data]): a new realm config from request data: an id and :created-at now. */
public final class realm_config$create_base extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models", "apply-id");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "now");

    public Object invoke(Object data) {
        return RT.assoc(((IFn) const__0.getRawRoot()).invoke(data), RT.keyword(null, "created-at"), ((IFn) const__1.getRawRoot()).invoke());
    }
}
