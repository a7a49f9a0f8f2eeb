/*
 * Returns an LDAP connection that is not yet connected, plain or over SSL depending on the flag.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

import com.unboundid.ldap.sdk.LDAPConnection;

/** (defn create-connection [ssl?]): an unconnected connection, over SSL when ssl? is true. */
public final class unboundid$create_connection extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "create-ssl-connection");

    public Object invoke(Object ssl_QMARK_) {
        // Clojure truthiness applies: only nil and false choose a plain connection, so even the
        // string "false" selects SSL.
        if (RT.booleanCast(ssl_QMARK_)) {
            return ((IFn) const__0.getRawRoot()).invoke();
        }
        // The SSL branch goes through the create-ssl-connection Var, which is looked up on each
        // call.
        return new LDAPConnection();
    }
}
