/*
 * Removes each key in keys from m in turn; null or empty keys return m as is, and a null m stays
 * null.
 */
package com.ixsadex.apollo_admin.controllers;

import clojure.lang.AFunction;
import clojure.lang.ISeq;
import clojure.lang.RT;


/** (defn- dissoc+ [keys m]): m without keys. */
public final class resources$dissoc_PLUS_ extends AFunction {
    public Object invoke(Object keys, Object m) {
        for (ISeq s = RT.seq(keys); s != null; s = s.next()) {
            m = RT.dissoc(m, s.first());
        }
        return m;
    }
}
