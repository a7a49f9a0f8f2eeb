/*
 * The [:create "ldap"] case of validate checks the full data map, :realm-type kept, against
 * LdapConfig through models/validate and returns that call's result.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defmethod validate [:create "ldap"] [_ data] (models/validate LdapConfig ...)) */
public final class realm_config$fn__4052 extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models", "validate");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "LdapConfig");

    public Object invoke(Object action, Object data) {
        // Unlike the update cases, nothing is removed before the schema check.
        return ((IFn) const__0.getRawRoot()).invoke(const__1.getRawRoot(), data);
    }
}
