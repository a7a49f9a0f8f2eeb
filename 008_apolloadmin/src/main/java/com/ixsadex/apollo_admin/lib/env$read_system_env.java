/*
 * Builds an immutable map of the process environment, with each variable name made into a keyword
 * by keywordize.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;
import java.util.Map;

/** (defn- read-system-env []): the environment variables, keyed by keywordize. */
public final class env$read_system_env extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.env", "keywordize");

    public Object invoke() {
        Object m = clojure.lang.PersistentArrayMap.EMPTY;
        for (Map.Entry<String, String> e : System.getenv().entrySet()) {
            // keywordize is looked up through its Var on each call. Names that keywordize alike
            // collide, and the one met later in getenv's unordered iteration wins.
            m = RT.assoc(m, ((IFn) const__0.getRawRoot()).invoke(e.getKey()), e.getValue());
        }
        return m;
    }
}
