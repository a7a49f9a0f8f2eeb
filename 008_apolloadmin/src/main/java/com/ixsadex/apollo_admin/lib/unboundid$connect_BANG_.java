/*
 * Opens the socket of an existing connection to host and port, and returns the same connection so
 * calls can be chained.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.RT;
import clojure.lang.Util;

import com.unboundid.ldap.sdk.LDAPConnection;

/** (defn connect! [conn host port]): connects conn and returns it. */
public final class unboundid$connect_BANG_ extends AFunction {
    public Object invoke(Object conn, Object host, Object port) {
        try {
            ((LDAPConnection) conn).connect((String) host, RT.intCast(port));
        } catch (Exception e) {
            // The checked LDAPException is rethrown as is, without wrapping, even though invoke
            // does not declare it.
            throw Util.sneakyThrow(e);
        }
        return conn;
    }
}
