/*
 * Converts each element of a vector through change-vals; mapv builds the new vector eagerly, with
 * elements in their original order.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defmethod change-vals :vector [v] (mapv change-vals v)) */
public final class models$fn__2824 extends AFunction {
    public static final Var const__0 = RT.var("clojure.core", "mapv");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models", "change-vals");

    public Object invoke(Object v) {
        return ((IFn) const__0.getRawRoot()).invoke(const__1.getRawRoot(), v);
    }
}
