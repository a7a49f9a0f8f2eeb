/*
 * Sets the Routing var's root to an empty map only when it has none, so reloading keeps the
 * existing protocol map.
 */
package com.ixsadex.apollo_admin.proto;

import clojure.lang.AFunction;
import clojure.lang.PersistentArrayMap;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defonce Routing {}) */
public final class routing$fn__5621 extends AFunction {
    public static final Var const__0 = (Var) RT.var("com.ixsadex.apollo-admin.proto.routing", "Routing");

    public Object invoke() {
        Var v = const__0;
        // If already bound, it returns null.
        if (v.hasRoot()) {
            return null;
        }
        v.bindRoot(PersistentArrayMap.EMPTY);
        return v;
    }
}
