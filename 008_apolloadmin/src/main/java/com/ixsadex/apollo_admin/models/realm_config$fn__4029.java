/*
 * Defines the create multimethod on first invoke. It binds the var to a MultiFn that dispatches on
 * each argument's :realm-type value, with :default as the fallback key and clojure.core's global
 * hierarchy for isa? matching.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.MultiFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defmulti create :realm-type): builds a new realm config by its type. */
public final class realm_config$fn__4029 extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "create");
    public static final Var const__1 = RT.var("clojure.core", "global-hierarchy");
    public static final Keyword const__2 = RT.keyword(null, "default");
    public static final Keyword const__3 = RT.keyword(null, "realm-type");

    public Object invoke() {
        Var v = const__0;
        // A later invoke finds a MultiFn already bound and returns nil. Rebinding would replace it
        // with an empty one and drop every method registered so far.
        if (v.hasRoot() && v.getRawRoot() instanceof MultiFn) {
            return null;
        }
        v.setMeta((IPersistentMap) RT.map(RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "line"), 103));
        v.bindRoot(new MultiFn("create", const__3, const__2, const__1));
        return v;
    }
}
