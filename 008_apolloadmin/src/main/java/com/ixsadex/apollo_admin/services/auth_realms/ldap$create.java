/*
 * Returns an LDAP realm with no fields set, calling ->LdapRealm through its Var, whose root the
 * record setup binds.
 */
package com.ixsadex.apollo_admin.services.auth_realms;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn create []): the LDAP realm. */
public final class ldap$create extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.services.auth-realms.ldap", "->LdapRealm");

    public Object invoke() {
        return ((IFn) const__0.getRawRoot()).invoke();
    }
}
