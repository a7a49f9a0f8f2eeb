/*
 * Returns a new Kerberos handler that is not yet configured; init! supplies its principal and
 * keytab.
 */
package com.ixsadex.apollo_admin.lib.authc;

import clojure.lang.AFunction;




import org.apache.hadoop.security.authentication.server.KerberosAuthenticationHandler;


/** (defn new-auth-handler []) */
public final class spnego$new_auth_handler extends AFunction {
    public Object invoke() {
        return new KerberosAuthenticationHandler();
    }
}
