package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.Util;

import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.util.ssl.SSLUtil;

/** (defn create-ssl-connection []): an unconnected connection over SSL, trusting the JVM's certificate authorities. */
public final class unboundid$create_ssl_connection extends AFunction {
    public Object invoke() {
        try {
            return new LDAPConnection(new SSLUtil().createSSLSocketFactory());
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
    }
}
