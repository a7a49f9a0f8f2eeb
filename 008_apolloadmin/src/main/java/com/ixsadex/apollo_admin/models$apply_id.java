package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn apply-id [m]): m with a new uuid :id unless it has one. */
public final class models$apply_id extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "id");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "uuid");

    public Object invoke(Object m) {
        if (RT.get(m, const__0) != null) {
            return m;
        }
        return RT.assoc(m, const__0, ((IFn) const__1.getRawRoot()).invoke());
    }
}
