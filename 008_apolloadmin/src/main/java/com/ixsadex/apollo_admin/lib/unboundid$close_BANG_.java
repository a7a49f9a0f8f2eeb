/*
 * Closes an LDAPConnection and returns nil; an argument of any other type throws
 * ClassCastException.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;

import com.unboundid.ldap.sdk.LDAPConnection;

/** (defn close! [conn]) */
public final class unboundid$close_BANG_ extends AFunction {
    public Object invoke(Object conn) {
        ((LDAPConnection) conn).close();
        return null;
    }
}
