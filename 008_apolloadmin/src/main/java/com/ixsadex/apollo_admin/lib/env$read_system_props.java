/*
 * Builds an immutable map of the JVM system properties, names keywordized and values kept as
 * strings.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn- read-system-props []): the system properties, keyed by keywordize. */
public final class env$read_system_props extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.env", "keywordize");

    public Object invoke() {
        Object m = clojure.lang.PersistentArrayMap.EMPTY;
        // stringPropertyNames lists only entries whose key and value are both strings, defaults
        // included. When two names keywordize to the same key, the last one seen wins.
        for (String name : System.getProperties().stringPropertyNames()) {
            m = RT.assoc(m, ((IFn) const__0.getRawRoot()).invoke(name), System.getProperty(name));
        }
        return m;
    }
}
