/*
 * Serializes one map by wrapping it in a vector and serializing that list. It then cuts off the
 * first and last characters, the brackets of the one-element list. deseriaize-permission adds the
 * brackets back when reading.
 */
package com.ixsadex.apollo_admin.lib.apollo;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

import clojure.lang.IPersistentMap;



/** (defn serialize-permission [permission-map] {:pre [(map? permission-map)]}): one permission as text. */
public final class security$serialize_permission extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.apollo.security", "serialize-permissions");

    public Object invoke(Object permission_map) {
        // Anything other than a persistent map fails before any serializing is done.
        if (!(permission_map instanceof IPersistentMap)) {
            throw new AssertionError("Assert failed: (map? permission-map)");
        }
        String s = (String) ((IFn) const__0.getRawRoot()).invoke(RT.vector(permission_map));
        return s.substring(1, s.length() - 1);
    }
}
