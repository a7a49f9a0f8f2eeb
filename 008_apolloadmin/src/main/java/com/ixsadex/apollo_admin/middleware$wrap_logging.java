/*
 * Wraps a handler so that one info line is logged for each request after the handler returns.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import clojure.lang.Symbol;

/** (defn wrap-logging [handler]): simple request logging: method, uri, status and time taken. */
public final class middleware$wrap_logging extends AFunction {
    public static final Var const__0 = RT.var("clojure.tools.logging.impl", "get-logger");
    public static final Var const__1 = RT.var("clojure.tools.logging", "*logger-factory*");
    public static final Object const__2 = Symbol.intern(null, "com.ixsadex.apollo-admin.middleware");
    public static final Var const__3 = RT.var("clojure.tools.logging.impl", "enabled?");
    public static final Var const__4 = RT.var("clojure.tools.logging", "log*");
    public static final Keyword const__5 = RT.keyword(null, "info");
    public static final Keyword const__6 = RT.keyword(null, "request-method");
    public static final Keyword const__7 = RT.keyword(null, "uri");
    public static final Keyword const__8 = RT.keyword(null, "status");

    public Object invoke(final Object handler) {
        return new AFunction() {
            public Object invoke(Object request) {
                // The start time is taken before the call, so the elapsed ms cover every layer
                // inside this one; if the handler throws, nothing is logged.
                long start = System.currentTimeMillis();
                Object response = ((IFn) handler).invoke(request);
                Object logger = ((IFn) const__0.getRawRoot()).invoke(const__1.deref(), const__2);
                // The enabled? check skips building the message when info logging is off.
                if (RT.booleanCast(((IFn) const__3.getRawRoot()).invoke(logger, const__5))) {
                    // A :get to /users that returns status 200 in 12 ms logs "GET /users 200 (12
                    // ms)"; a missing method leaves the first field empty.
                    Object method = RT.get(request, const__6);
                    ((IFn) const__4.getRawRoot()).invoke(logger, const__5, null,
                            (method == null ? "" : ((Keyword) method).getName().toUpperCase()) + " " + RT.get(request, const__7)
                            + " " + RT.get(response, const__8) + " (" + (System.currentTimeMillis() - start) + " ms)");
                }
                // The response passes through unchanged.
                return response;
            }
        };
    }
}
