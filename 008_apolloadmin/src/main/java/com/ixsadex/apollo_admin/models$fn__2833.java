/*
 * When invoked, binds select-schema-keys and dissoc-schema-keys to two instances of one closure
 * class that differ only in keep, setting each var's file, line and arglist metadata first. The
 * closure walks the schema once and copies an entry when its listed status equals keep.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.ISeq;
import clojure.lang.PersistentArrayMap;
import clojure.lang.RT;
import clojure.lang.Var;

import java.util.Map;

/**
 * (let [pick (fn [keep?] (fn [schema ks] ...))] (def select-schema-keys (pick true)) (def dissoc-schema-keys (pick false))):
 * select-schema-keys keeps, and dissoc-schema-keys drops, the entries of a map schema whose key, with any
 * optional-key wrapper removed, is in ks. Kept entries stay required or optional as they were.
 */
public final class models$fn__2833 extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models", "select-schema-keys");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models", "dissoc-schema-keys");

    /**
     * Returns the second var, as a def form evaluates to its var; calling this again rebinds both
     * roots.
     */
    public Object invoke() {
        const__0.setMeta((IPersistentMap) RT.map(RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models.clj", RT.keyword(null, "line"), 64,
                RT.keyword(null, "arglists"), RT.list(RT.vector(clojure.lang.Symbol.intern("schema"), clojure.lang.Symbol.intern("ks")))));
        const__0.bindRoot(new fn__2835(true));
        const__1.setMeta((IPersistentMap) RT.map(RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models.clj", RT.keyword(null, "line"), 64,
                RT.keyword(null, "arglists"), RT.list(RT.vector(clojure.lang.Symbol.intern("schema"), clojure.lang.Symbol.intern("ks")))));
        const__1.bindRoot(new fn__2835(false));
        return const__1;
    }

    public static final class fn__2835 extends AFunction {
        public static final Var const__0 = RT.var("schema.core", "explicit-schema-key");
        public static final Var const__1 = RT.var("schema.core", "specific-key?");
        final boolean keep;

        public fn__2835(boolean keep) {
            this.keep = keep;
        }

        public Object invoke(Object schema, Object ks) {
            // ks becomes a set for membership tests; a nil or empty ks lists nothing, so select
            // returns {} and dissoc returns every entry.
            Object wanted = RT.set(RT.seqToArray(RT.seq(ks)));
            Object out = PersistentArrayMap.EMPTY;
            for (ISeq s = RT.seq(schema); s != null; s = s.next()) {
                Map.Entry e = (Map.Entry) s.first();
                Object k = e.getKey();
                // Keys that are not specific, such as an s/Keyword pattern, are never listed; e.g.
                // with schema {:a s/Str (s/optional-key :b) s/Int s/Keyword s/Any} and ks [:b],
                // select gives {(s/optional-key :b) s/Int} and dissoc gives the other two entries.
                boolean listed = RT.booleanCast(((IFn) const__1.getRawRoot()).invoke(k))
                        && ((clojure.lang.IPersistentSet) wanted).contains(((IFn) const__0.getRawRoot()).invoke(k));
                if (listed == keep) {
                    out = RT.assoc(out, k, e.getValue());
                }
            }
            return out;
        }
    }
}
