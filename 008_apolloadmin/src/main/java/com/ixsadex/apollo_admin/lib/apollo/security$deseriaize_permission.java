/*
 * Wraps the text in square brackets, so that a single serialized permission is read as a
 * one-element list. It then returns the first map, which is the only one when pstr holds exactly
 * one permission.
 */
package com.ixsadex.apollo_admin.lib.apollo;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;




/** (defn deseriaize-permission [pstr]): the permission map of one serialized permission. */
public final class security$deseriaize_permission extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.apollo.security", "deseriaize-permissions");

    public Object invoke(Object pstr) {
        return RT.first(((IFn) const__0.getRawRoot()).invoke("[" + pstr + "]"));
    }
}
