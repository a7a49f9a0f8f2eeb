/*
 * Reads one setting from the env map as an integer, normalising the key first and falling back to
 * an optional default.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.RestFn;
import clojure.lang.Var;

/** (defn get-int [key & [default-val]]): the env value of key as an int, default-val when unset. */
public final class env$get_int extends RestFn {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.env", "env");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.lib.env", "sanitize");

    public Object doInvoke(Object key, Object p__3620) {
        // Arguments after the default are ignored; with none, the default is nil.
        Object default_val = RT.first(p__3620);
        // sanitize normalises the key, so :db_port, "DB_PORT" and :db-port all look up :db-port.
        Object v = RT.get(const__0.getRawRoot(), ((IFn) const__1.getRawRoot()).invoke(key));
        if (v == null) {
            return default_val;
        }
        // Numbers pass through as they are; a string is trimmed and parsed, so " 8080 " gives
        // 8080, while "" or "8k" throws NumberFormatException.
        return (v instanceof Number) ? v : (Object) Integer.valueOf(((String) v).trim());
    }

    public int getRequiredArity() {
        return 1;
    }
}
