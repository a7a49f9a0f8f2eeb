package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;


import java.util.Date;

/** (defn read-instant-date [value]): an RFC 3339 timestamp string as a Date; a Date or nil as is. */
public final class helpers$read_instant_date extends AFunction {
    public static final Var const__0 = RT.var("clojure.instant", "read-instant-date");

    public Object invoke(Object value) {
        if (value == null || value instanceof Date) {
            return value;
        }
        return ((IFn) const__0.getRawRoot()).invoke(value);
    }
}
