package com.ixsadex.apollo_admin.lib.authc;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import clojure.lang.Atom;
import clojure.lang.PersistentArrayMap;


import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.hadoop.security.authentication.server.AuthenticationToken;
import org.apache.hadoop.security.authentication.server.KerberosAuthenticationHandler;


/**
 * (defn authenticate [^KerberosAuthenticationHandler auth-handler ^PersistentArrayMap ring-request]):
 * runs the SPNEGO exchange on the request's Authorization header. Returns {:token t :status s
 * :headers h}: t is the AuthenticationToken (nil when not authenticated yet); s and h are what the
 * handler set on the response (401 with "WWW-Authenticate: Negotiate" to ask for a ticket).
 */
public final class spnego$authenticate extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "status");
    public static final Keyword const__1 = RT.keyword(null, "headers");
    public static final Keyword const__2 = RT.keyword(null, "token");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.lib.authc.spnego", "servlet-request");
    public static final Var const__4 = RT.var("com.ixsadex.apollo-admin.lib.authc.spnego", "servlet-response");

    public Object invoke(Object auth_handler, Object ring_request) {
        Atom response_state = new Atom(RT.map(const__0, null, const__1, PersistentArrayMap.EMPTY));
        AuthenticationToken token;
        try {
            token = ((KerberosAuthenticationHandler) auth_handler).authenticate(
                    (HttpServletRequest) ((IFn) const__3.getRawRoot()).invoke(ring_request),
                    (HttpServletResponse) ((IFn) const__4.getRawRoot()).invoke(response_state));
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
        return RT.assoc(response_state.deref(), const__2, token);
    }
}
