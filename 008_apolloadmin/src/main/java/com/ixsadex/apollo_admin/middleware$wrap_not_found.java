/*
 * Wraps a handler so that a nil response becomes the shared 404 map.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;


/** (defn wrap-not-found [handler]): a 404 when no handler answered. */
public final class middleware$wrap_not_found extends AFunction {
    public static final Object const__0 = RT.map(RT.keyword(null, "status"), 404, RT.keyword(null, "body"),
            RT.map(RT.keyword(null, "error"), "not-found", RT.keyword(null, "message"), "Not found"));

    public Object invoke(final Object handler) {
        return new AFunction() {
            public Object invoke(Object request) {
                Object response = ((IFn) handler).invoke(request);
                // Only nil is replaced; any non-nil response, a handler's own 404 included, passes
                // through unchanged.
                return response == null ? const__0 : response;
            }
        };
    }
}
