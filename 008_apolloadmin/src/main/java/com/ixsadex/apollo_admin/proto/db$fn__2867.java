/*
 * Binds the Db var's root to an empty map only if it has no root yet, so a reload leaves the
 * existing protocol map in place.
 */
package com.ixsadex.apollo_admin.proto;

import clojure.lang.AFunction;
import clojure.lang.PersistentArrayMap;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defonce Db {}) */
public final class db$fn__2867 extends AFunction {
    public static final Var const__0 = (Var) RT.var("com.ixsadex.apollo-admin.proto.db", "Db");

    public Object invoke() {
        Var v = const__0;
        // Null signals that the existing root was kept.
        if (v.hasRoot()) {
            return null;
        }
        v.bindRoot(PersistentArrayMap.EMPTY);
        return v;
    }
}
