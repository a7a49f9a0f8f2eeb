/*
 * Returns the user stored for this username and realm name. When none exists, it creates one from
 * just those two values and returns what create! gives back.
 */
package com.ixsadex.apollo_admin.services.auth_realms;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn find-or-create-user-by-username-and-realm [db username realm-name]): the stored user, created on first login. */
public final class ldap$find_or_create_user_by_username_and_realm extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models.user", "find-by-username-and-realm");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models.user", "create!");

    public Object invoke(Object db, Object username, Object realm_name) {
        Object user = ((IFn) const__0.getRawRoot()).invoke(db, username, realm_name);
        // Any non-nil lookup result is returned as is, without touching the db again.
        if (user != null) {
            return user;
        }
        return ((IFn) const__1.getRawRoot()).invoke(db, RT.map(RT.keyword(null, "username"), username, RT.keyword(null, "realm-name"), realm_name));
    }
}
