/*
 * Matches roles by name in a nested scan, outer over all-roles and inner over the user's role
 * names, then builds the output map from the user.
 */
package com.ixsadex.apollo_admin.controllers;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;


/**
 * (defn- user-view [user all-roles]): a user as the API shows it: camelCase keys, no password
 * hash, and :roles, the roles (from all-roles) named in its :role-names.
 */
public final class users$user_view extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "camelcase-keys");
    public static final Keyword const__1 = RT.keyword(null, "password-hash");
    public static final Keyword const__2 = RT.keyword(null, "role-names");
    public static final Keyword const__3 = RT.keyword(null, "name");
    public static final Keyword const__4 = RT.keyword(null, "roles");

    public Object invoke(Object user, Object all_roles) {
        Object names = RT.get(user, const__2);
        Object roles = clojure.lang.PersistentVector.EMPTY;
        // The order follows all-roles, not role-names. With roles [admin ops] and names ["ops"
        // "admin" "ghost"], the result is [admin ops]. "ghost" matches nothing and is dropped, and
        // a name listed twice adds its role twice.
        for (ISeq s = RT.seq(all_roles); s != null; s = s.next()) {
            for (ISeq n = RT.seq(names); n != null; n = n.next()) {
                if (Util.equiv(n.first(), RT.get(s.first(), const__3))) {
                    roles = RT.conj((clojure.lang.IPersistentCollection) roles, s.first());
                }
            }
        }
        // Only the top-level :password-hash is removed; :roles is added before camelcase-keys
        // runs, so it is converted along with the rest.
        return ((IFn) const__0.getRawRoot()).invoke(RT.assoc(RT.dissoc(user, const__1), const__4, roles));
    }
}
