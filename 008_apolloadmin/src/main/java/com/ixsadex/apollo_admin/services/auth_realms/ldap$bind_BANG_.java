package com.ixsadex.apollo_admin.services.auth_realms;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

import com.unboundid.ldap.sdk.LDAPException;

/** (defn- bind! [conn dn password]): true when dn binds with password; false for bad credentials or a blank one. */
public final class ldap$bind_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "bind!");

    public Object invoke(Object conn, Object dn, Object password) {
        if (dn == null || password == null || ((String) password).isEmpty()) {
            return Boolean.FALSE;
        }
        try {
            ((IFn) const__0.getRawRoot()).invoke(conn, dn, password);
            return Boolean.TRUE;
        } catch (Exception e) {
            if (e instanceof LDAPException) {
                return Boolean.FALSE;
            }
            throw clojure.lang.Util.sneakyThrow(e);
        }
    }
}
