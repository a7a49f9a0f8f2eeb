/*
 * Copies the options into the Properties that the Hadoop KerberosAuthenticationHandler reads, and
 * initializes the handler with them. It returns the same handler, so calls can be chained. The
 * options may also arrive as a sequence of alternating keys and values, as with keyword arguments;
 * such a sequence is turned into a map first.
 */
package com.ixsadex.apollo_admin.lib.authc;

import clojure.lang.AFunction;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.PersistentHashMap;
import clojure.lang.RT;
import clojure.lang.Util;


import java.util.Properties;


import org.apache.hadoop.security.authentication.server.KerberosAuthenticationHandler;


/**
 * (defn init! [^KerberosAuthenticationHandler auth-handler {:keys [principal keytab name-rules]}]):
 * logs the handler in as principal (HTTP/host@REALM) from keytab; name-rules map principals to
 * user names (DEFAULT when absent).
 */
public final class spnego$init_BANG_ extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "principal");
    public static final Keyword const__1 = RT.keyword(null, "keytab");
    public static final Keyword const__2 = RT.keyword(null, "name-rules");

    public Object invoke(Object auth_handler, Object p__3280) {
        // For example, (:principal p :keytab k) becomes {:principal p, :keytab k}.
        Object map__3281 = (p__3280 instanceof ISeq) ? PersistentHashMap.create(RT.seq(p__3280)) : p__3280;
        Object principal = RT.get(map__3281, const__0);
        Object keytab = RT.get(map__3281, const__1);
        Object name_rules = RT.get(map__3281, const__2);
        Properties props = new Properties();
        // principal and keytab must be strings. A missing one is null, and Properties rejects a
        // null value with a NullPointerException.
        props.setProperty(KerberosAuthenticationHandler.PRINCIPAL, (String) principal);
        props.setProperty(KerberosAuthenticationHandler.KEYTAB, (String) keytab);
        // Name rules are optional and are set only when given, which leaves the handler's own
        // default in place.
        if (name_rules != null) {
            props.setProperty(KerberosAuthenticationHandler.NAME_RULES, (String) name_rules);
        }
        try {
            ((KerberosAuthenticationHandler) auth_handler).init(props);
        } catch (Exception e) {
            // A failed Kerberos login reaches the caller as its original exception.
            throw Util.sneakyThrow(e);
        }
        return auth_handler;
    }
}
