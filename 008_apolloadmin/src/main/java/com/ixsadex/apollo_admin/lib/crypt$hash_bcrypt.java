package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn hash-bcrypt [pw]): calls bcrypt with a slightly lower default work factor (8, instead of 11). */
public final class crypt$hash_bcrypt extends AFunction {
    public static final Var const__0 = RT.var("crypto.password.bcrypt", "encrypt");
    public static final Object const__1 = 8L;

    public Object invoke(Object pw) {
        return ((IFn) const__0.getRawRoot()).invoke(pw, const__1);
    }
}
