/*
 * Gives the Kerberos handler a response that writes nothing to a client. Status and header calls
 * become swaps on the atom, so authenticate can read the outcome afterwards. sendError shares the
 * status function, and addHeader and setIntHeader share the header function. A second value for
 * the same header name therefore replaces the first.
 */
package com.ixsadex.apollo_admin.lib.authc;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import clojure.lang.Atom;
import clojure.lang.IPersistentMap;


import javax.servlet.http.HttpServletResponse;


import com.ixsadex.apollo_admin.lib.authc.spnego.proxy$java.lang.Object$HttpServletResponse$d548ddbc;

/**
 * (defn servlet-response [^Atom response-state]): an HttpServletResponse that records the status
 * and headers set on it into response-state, a map {:status s :headers {name value}}.
 */
public final class spnego$servlet_response extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "status");
    public static final Keyword const__1 = RT.keyword(null, "headers");
    public static final Var const__2 = RT.var("clojure.core", "assoc");
    public static final Var const__3 = RT.var("clojure.core", "assoc-in");

    public Object invoke(Object response_state) {
        final Atom state = (Atom) response_state;
        final IFn setStatus = new AFunction() {
            public Object invoke(Object this_, Object status) {
                return state.swap((IFn) const__2.getRawRoot(), const__0, status);
            }

            // This two-argument form serves sendError(int, String) and drops the message, keeping
            // only the status.
            public Object invoke(Object this_, Object status, Object message) {
                return invoke(this_, status);
            }
        };
        final IFn setHeader = new AFunction() {
            public Object invoke(Object this_, Object name, Object value) {
                // Values are stored as text, so an int passed to setIntHeader, such as 5, is kept
                // as "5".
                return state.swap((IFn) const__3.getRawRoot(), RT.vector(const__1, name), String.valueOf(value));
            }
        };
        Object$HttpServletResponse$d548ddbc proxy = new Object$HttpServletResponse$d548ddbc();
        proxy.__initClojureFnMappings((IPersistentMap) RT.map(
                "setStatus", setStatus, "sendError", setStatus,
                "setHeader", setHeader, "addHeader", setHeader, "setIntHeader", setHeader,
                "isCommitted", new AFunction() {
                    public Object invoke(Object this_) {
                        // Reporting the response as never committed lets the handler go on setting
                        // status and headers at any point.
                        return Boolean.FALSE;
                    }
                }));
        return proxy;
    }
}
