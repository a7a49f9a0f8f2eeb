/*
 * Builds an LDAPConnectionPool of num-connections from an existing LDAPConnection.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.RT;
import clojure.lang.Util;

import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionPool;

/** (defn new-connection-pool [connection num-connections]): a pool grown from an established connection. */
public final class unboundid$new_connection_pool extends AFunction {
    public Object invoke(Object connection, Object num_connections) {
        try {
            // intCast requires num_connections to fit in an int. An LDAPException raised while
            // building the pool is rethrown unwrapped, even though invoke does not declare it.
            return new LDAPConnectionPool((LDAPConnection) connection, RT.intCast(num_connections));
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
    }
}
