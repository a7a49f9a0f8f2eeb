/*
 * Keeps each realm config whose :enabled is truthy, reduced to :name and :realm-type, in the order
 * the configs come back.
 */
package com.ixsadex.apollo_admin.controllers;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;


/** (defn- get-enabled-realms [db]): name and type of each enabled realm config, for the login page. */
public final class status$get_enabled_realms extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "all");
    public static final Keyword const__1 = RT.keyword(null, "enabled");
    public static final Keyword const__2 = RT.keyword(null, "name");
    public static final Keyword const__3 = RT.keyword(null, "realm-type");

    public Object invoke(Object db) {
        // The result starts empty, so no configs yields [].
        Object out = clojure.lang.PersistentVector.EMPTY;
        for (ISeq s = RT.seq(((IFn) const__0.getRawRoot()).invoke(db)); s != null; s = s.next()) {
            // A nil or false :enabled drops the entry: [{:name "a" :realm-type "ldap" :enabled
            // true} {:name "b" :enabled false}] gives [{:name "a" :realm-type "ldap"}].
            if (RT.booleanCast(RT.get(s.first(), const__1))) {
                out = RT.conj((clojure.lang.IPersistentCollection) out, RT.map(const__2, RT.get(s.first(), const__2), const__3, RT.get(s.first(), const__3)));
            }
        }
        return out;
    }
}
