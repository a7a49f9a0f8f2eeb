package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;


/** (defn- remove-slash-if-present [uri r ks]): r with uri, less its trailing slash, at ks (r as is for "/" or no slash). */
public final class middleware$remove_slash_if_present extends AFunction {
    public static final Var const__0 = RT.var("clojure.core", "assoc-in");

    public Object invoke(Object uri, Object r, Object ks) {
        String u = (String) uri;
        if (u != null && u.length() > 1 && u.endsWith("/")) {
            return ((IFn) const__0.getRawRoot()).invoke(r, ks, u.substring(0, u.length() - 1));
        }
        return r;
    }
}
