package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.RT;

import clojure.lang.PersistentArrayMap;

import java.util.Map;

/** (defn select-keys-pred [m f]): like select-keys, but uses a predicate fn to determine which keys to select. */
public final class helpers$select_keys_pred extends AFunction {
    public Object invoke(Object m, Object f) {
        Object out = PersistentArrayMap.EMPTY;
        for (ISeq s = RT.seq(m); s != null; s = s.next()) {
            Map.Entry e = (Map.Entry) s.first();
            if (RT.booleanCast(((IFn) f).invoke(e.getKey()))) {
                out = RT.assoc(out, e.getKey(), e.getValue());
            }
        }
        return out;
    }
}
