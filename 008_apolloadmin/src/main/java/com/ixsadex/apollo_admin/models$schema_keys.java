/*
 * Walks the schema's keys in its iteration order, skipping keys that are not specific and
 * unwrapping optional ones; e.g. {:a s/Str (s/optional-key :b) s/Int s/Keyword s/Any} gives [:a
 * :b].
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.IPersistentCollection;
import clojure.lang.ISeq;
import clojure.lang.PersistentVector;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn schema-keys [schema]): the specific keys of a map schema, optional-key wrappers removed. */
public final class models$schema_keys extends AFunction {
    public static final Var const__0 = RT.var("schema.core", "specific-key?");
    public static final Var const__1 = RT.var("schema.core", "explicit-schema-key");

    public Object invoke(Object schema) {
        // A nil or empty schema has no keys, so the result is [].
        Object out = PersistentVector.EMPTY;
        for (ISeq s = RT.seq(RT.keys(schema)); s != null; s = s.next()) {
            Object k = s.first();
            if (RT.booleanCast(((IFn) const__0.getRawRoot()).invoke(k))) {
                out = RT.conj((IPersistentCollection) out, ((IFn) const__1.getRawRoot()).invoke(k));
            }
        }
        return out;
    }
}
