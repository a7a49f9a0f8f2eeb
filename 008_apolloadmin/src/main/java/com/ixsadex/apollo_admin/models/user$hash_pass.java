package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn hash-pass [m]): m with a :password replaced by its bcrypt :password-hash; m as is without one. */
public final class user$hash_pass extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "password");
    public static final Keyword const__1 = RT.keyword(null, "password-hash");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.lib.crypt", "hash-bcrypt");

    public Object invoke(Object m) {
        Object password = RT.get(m, const__0);
        if (password == null) {
            return m;
        }
        return RT.assoc(RT.dissoc(m, const__0), const__1, ((IFn) const__2.getRawRoot()).invoke(password));
    }
}
