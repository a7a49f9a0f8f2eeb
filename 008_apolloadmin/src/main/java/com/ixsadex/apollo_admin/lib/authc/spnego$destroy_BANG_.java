/*
 * Releases the resources of the Kerberos handler through its destroy method and returns nil, not
 * the handler.
 */
package com.ixsadex.apollo_admin.lib.authc;

import clojure.lang.AFunction;




import org.apache.hadoop.security.authentication.server.KerberosAuthenticationHandler;


/** (defn destroy! [^KerberosAuthenticationHandler auth-handler]) */
public final class spnego$destroy_BANG_ extends AFunction {
    public Object invoke(Object auth_handler) {
        ((KerberosAuthenticationHandler) auth_handler).destroy();
        return null;
    }
}
