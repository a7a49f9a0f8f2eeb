/*
 * Defines the validate multimethod on first invoke, dispatching on a two-element vector of the
 * action and the data's :realm-type, so methods are keyed like [:create "ldap"]. As with create, a
 * second invoke leaves an existing MultiFn and its methods in place.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IPersistentMap;
import clojure.lang.IPersistentVector;
import clojure.lang.Keyword;
import clojure.lang.MultiFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defmulti validate (fn [action data] [action (:realm-type data)])): action is :create or :update. */
public final class realm_config$fn__4042 extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "validate");
    public static final Var const__1 = RT.var("clojure.core", "global-hierarchy");
    public static final Keyword const__2 = RT.keyword(null, "default");

    public Object invoke() {
        Var v = const__0;
        if (v.hasRoot() && v.getRawRoot() instanceof MultiFn) {
            return null;
        }
        v.setMeta((IPersistentMap) RT.map(RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "line"), 118));
        v.bindRoot(new MultiFn("validate", new fn__4044(), const__2, const__1));
        return v;
    }

    public static final class fn__4044 extends AFunction {
        public static final Keyword const__0 = RT.keyword(null, "realm-type");

        public Object invoke(Object action, Object data) {
            // Example: (validate :update {:realm-type "native"}) dispatches on [:update "native"].
            // Data with no :realm-type gives [:update nil], which matches no realm-type method
            // here, so MultiFn falls back to a method under :default if one is registered.
            return RT.vector(action, RT.get(data, const__0));
        }
    }
}
