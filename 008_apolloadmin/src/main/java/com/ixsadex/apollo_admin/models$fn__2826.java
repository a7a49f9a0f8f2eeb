/*
 * Converts each member of a set through change-vals and collects the results into a new set.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defmethod change-vals :set [s] (set (map change-vals s))) */
public final class models$fn__2826 extends AFunction {
    public static final Var const__0 = RT.var("clojure.core", "map");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models", "change-vals");
    public static final Var const__2 = RT.var("clojure.core", "set");

    public Object invoke(Object s) {
        // Members that convert to equal values collapse into one, so the result can hold fewer
        // items than s; two errors printing the same text would leave one string.
        return ((IFn) const__2.getRawRoot()).invoke(((IFn) const__0.getRawRoot()).invoke(const__1.getRawRoot(), s));
    }
}
