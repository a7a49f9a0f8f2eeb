/*
 * Rebuilds a map entry by entry, keeping each key and passing each value back through change-vals,
 * so values nested inside are converted by whichever method matches them.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.PersistentArrayMap;
import clojure.lang.RT;
import clojure.lang.Var;

import java.util.Map;

/** (defmethod change-vals :map [m]): the map with change-vals applied to each value. */
public final class models$fn__2813 extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models", "change-vals");

    public Object invoke(Object m) {
        // Starting from an empty map means a nil or empty m returns {} rather than nil.
        Object out = PersistentArrayMap.EMPTY;
        for (ISeq s = RT.seq(m); s != null; s = s.next()) {
            Map.Entry e = (Map.Entry) s.first();
            out = RT.assoc(out, e.getKey(), ((IFn) const__0.getRawRoot()).invoke(e.getValue()));
        }
        return out;
    }
}
