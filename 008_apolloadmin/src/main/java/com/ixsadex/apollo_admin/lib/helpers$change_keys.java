/*
 * Rewrites the keys of every map nested anywhere in x with f, leaving values and non-map forms as
 * they are.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.RT;
import clojure.lang.Var;

import clojure.lang.IPersistentMap;
import clojure.lang.PersistentArrayMap;

import java.util.Map;

/** (defn change-keys [f x]): x with f applied to the keys of every map in it, at any depth. */
public final class helpers$change_keys extends AFunction {
    public static final Var const__0 = RT.var("clojure.walk", "postwalk");

    public Object invoke(final Object f, Object x) {
        // postwalk rebuilds bottom-up, so inner maps already carry their new keys when the outer
        // map is rebuilt; with f = name, {:a {:b 1}} becomes {"a" {"b" 1}}.
        return ((IFn) const__0.getRawRoot()).invoke(new AFunction() {
            public Object invoke(Object form) {
                if (!(form instanceof IPersistentMap)) {
                    return form;
                }
                // Each map is rebuilt from an empty plain map, so sorted maps and records come
                // back as plain maps. Keys that f sends to the same value keep only the last
                // entry.
                Object out = PersistentArrayMap.EMPTY;
                for (ISeq s = RT.seq(form); s != null; s = s.next()) {
                    Map.Entry e = (Map.Entry) s.first();
                    out = RT.assoc(out, ((IFn) f).invoke(e.getKey()), e.getValue());
                }
                return out;
            }
        }, x);
    }
}
