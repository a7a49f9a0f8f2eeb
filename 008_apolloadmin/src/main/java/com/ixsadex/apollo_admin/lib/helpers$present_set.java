/*
 * Collects into a set the keys of a map whose values pass present?.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.RT;
import clojure.lang.Var;

import clojure.lang.PersistentHashSet;

import java.util.Map;

/** (defn present-set [data]): the set of keys of data whose values are present?. */
public final class helpers$present_set extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "present?");

    public Object invoke(Object data) {
        Object out = PersistentHashSet.EMPTY;
        // A nil map gives an empty set; every element must be a Map.Entry.
        for (ISeq s = RT.seq(data); s != null; s = s.next()) {
            Map.Entry e = (Map.Entry) s.first();
            // present? is looked up through its Var on each call. For example, {:a "x" :b "" :c
            // nil :d false} gives #{:a :d}, because false counts as present.
            if (RT.booleanCast(((IFn) const__0.getRawRoot()).invoke(e.getValue()))) {
                out = RT.conj((clojure.lang.IPersistentCollection) out, e.getKey());
            }
        }
        return out;
    }
}
