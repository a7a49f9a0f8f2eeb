/*
 * Adapts a ring request map to the servlet interface. It creates a proxy object and installs one
 * Clojure function per servlet method that it answers. Each function closes over the ring map and
 * reads from it on every call, so nothing is copied up front. A servlet method without a mapping
 * throws UnsupportedOperationException, as Clojure proxies do for unmapped interface methods.
 */
package com.ixsadex.apollo_admin.lib.authc;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import clojure.lang.IPersistentMap;
import clojure.lang.PersistentArrayMap;


import javax.servlet.http.HttpServletRequest;


import com.ixsadex.apollo_admin.lib.authc.spnego.proxy$java.lang.Object$HttpServletRequest$556ec0d5;

/**
 * (defn servlet-request [^PersistentArrayMap ring-request]): an HttpServletRequest view of a ring
 * request, with what the Kerberos handler reads: headers (ring keeps their names in lower case),
 * server name and port, method, URI, query string, scheme and remote address.
 */
public final class spnego$servlet_request extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "headers");
    public static final Keyword const__1 = RT.keyword(null, "server-name");
    public static final Keyword const__2 = RT.keyword(null, "server-port");
    public static final Keyword const__3 = RT.keyword(null, "request-method");
    public static final Keyword const__4 = RT.keyword(null, "uri");
    public static final Keyword const__5 = RT.keyword(null, "query-string");
    public static final Keyword const__6 = RT.keyword(null, "scheme");
    public static final Keyword const__7 = RT.keyword(null, "remote-addr");
    public static final Var const__8 = RT.var("com.ixsadex.apollo-admin.lib.authc.spnego", "enumeration");
    public static final Var const__9 = RT.var("clojure.core", "keys");

    public Object invoke(final Object ring_request) {
        // Ring keys headers by lower-case name, so every lookup below lower-cases the servlet
        // name. For example, getHeader("Authorization") reads "authorization".
        final Object headers = RT.get(ring_request, const__0);
        Object$HttpServletRequest$556ec0d5 proxy = new Object$HttpServletRequest$556ec0d5();
        proxy.__initClojureFnMappings((IPersistentMap) RT.map(
                "getHeader", new AFunction() {
                    // Every mapped function receives the proxy itself as its first argument, and
                    // ignores it.
                    public Object invoke(Object this_, Object name) {
                        return RT.get(headers, ((String) name).toLowerCase());
                    }
                },
                "getHeaders", new AFunction() {
                    public Object invoke(Object this_, Object name) {
                        // Ring holds one string per header, so the enumeration has at most one
                        // element. An absent header gives an empty enumeration.
                        Object v = RT.get(headers, ((String) name).toLowerCase());
                        return ((IFn) const__8.getRawRoot()).invoke(v == null ? null : RT.list(v));
                    }
                },
                "getHeaderNames", new AFunction() {
                    public Object invoke(Object this_) {
                        // Names come back as ring stored them, that is, in lower case.
                        return ((IFn) const__8.getRawRoot()).invoke(((IFn) const__9.getRawRoot()).invoke(headers));
                    }
                },
                "getServerName", new AFunction() {
                    public Object invoke(Object this_) {
                        return RT.get(ring_request, const__1);
                    }
                },
                "getServerPort", new AFunction() {
                    public Object invoke(Object this_) {
                        // The port is returned as the map holds it, without any conversion.
                        return RT.get(ring_request, const__2);
                    }
                },
                "getMethod", new AFunction() {
                    public Object invoke(Object this_) {
                        // :get becomes "GET". A request without :request-method fails here with a
                        // NullPointerException.
                        return ((Keyword) RT.get(ring_request, const__3)).getName().toUpperCase();
                    }
                },
                "getRequestURI", new AFunction() {
                    public Object invoke(Object this_) {
                        return RT.get(ring_request, const__4);
                    }
                },
                "getQueryString", new AFunction() {
                    public Object invoke(Object this_) {
                        return RT.get(ring_request, const__5);
                    }
                },
                "getScheme", new AFunction() {
                    public Object invoke(Object this_) {
                        Object scheme = RT.get(ring_request, const__6);
                        // :https becomes "https", and a missing scheme gives null.
                        return scheme == null ? null : ((Keyword) scheme).getName();
                    }
                },
                "getRemoteAddr", new AFunction() {
                    public Object invoke(Object this_) {
                        // The remote address is passed through as the ring map holds it.
                        return RT.get(ring_request, const__7);
                    }
                }));
        return proxy;
    }
}
