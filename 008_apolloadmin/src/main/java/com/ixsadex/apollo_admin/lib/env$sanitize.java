package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn- sanitize [k]): a key given as :foo_bar, "FOO_BAR" or :foo-bar, in the form env uses (:foo-bar). */
public final class env$sanitize extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.env", "keywordize");
    public static final Var const__1 = RT.var("clojure.core", "name");

    public Object invoke(Object k) {
        return ((IFn) const__0.getRawRoot()).invoke(((IFn) const__1.getRawRoot()).invoke(k));
    }
}
