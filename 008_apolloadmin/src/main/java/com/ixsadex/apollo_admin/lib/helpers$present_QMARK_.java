/*
 * Decides whether a value counts as filled in: nil, blank strings and empty collections do not.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;



/** (defn present? [value]): false for nil, a blank string and an empty collection; true otherwise. */
public final class helpers$present_QMARK_ extends AFunction {
    public static final Var const__0 = RT.var("clojure.string", "blank?");

    public Object invoke(Object value) {
        if (value == null) {
            return Boolean.FALSE;
        }
        if (value instanceof String) {
            // blank? treats whitespace-only strings as blank, so "  " gives false.
            return RT.booleanCast(((IFn) const__0.getRawRoot()).invoke(value)) ? Boolean.FALSE : Boolean.TRUE;
        }
        // Emptiness is checked only for Clojure and java.util collections. An empty java.util.Map
        // or an empty array falls through to true.
        if (value instanceof clojure.lang.IPersistentCollection || value instanceof java.util.Collection) {
            return RT.seq(value) != null ? Boolean.TRUE : Boolean.FALSE;
        }
        // Everything else counts as present, including false and 0.
        return Boolean.TRUE;
    }
}
