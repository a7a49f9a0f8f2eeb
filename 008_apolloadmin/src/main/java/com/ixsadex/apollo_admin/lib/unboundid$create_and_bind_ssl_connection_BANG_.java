/*
 * Creates an SSL connection, connects it and binds it. It returns the connection only when all
 * three steps succeed; otherwise it closes it and lets the error propagate.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Reflector;
import clojure.lang.Var;


/** (defn create-and-bind-ssl-connection! [host port username password]): an SSL connection, connected and bound. */
public final class unboundid$create_and_bind_ssl_connection_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "create-connection");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "connect!");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "bind!");

    public Object invoke(Object host, Object port, Object username, Object password) {
        // true selects the SSL path in create-connection.
        Object conn = ((IFn) const__0.getRawRoot()).invoke(Boolean.TRUE);
        boolean bound = false;
        try {
            ((IFn) const__1.getRawRoot()).invoke(conn, host, port);
            ((IFn) const__2.getRawRoot()).invoke(conn, username, password);
            bound = true;
        } finally {
            // bound stays false on any throw, including the AssertionError from bind!'s
            // blank-credential check, so the socket is closed before the error leaves. On success
            // the caller owns conn and must close it.
            if (!bound) {
                Reflector.invokeInstanceMethod(conn, "close", new Object[0]);
            }
        }
        return conn;
    }
}
