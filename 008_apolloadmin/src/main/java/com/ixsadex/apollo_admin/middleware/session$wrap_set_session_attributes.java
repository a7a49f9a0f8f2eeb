/*
 * Post-processes each response: if it contains :session, :session-cookie-attrs is set to http-only
 * true.
 */
package com.ixsadex.apollo_admin.middleware;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;


/** (defn- wrap-set-session-attributes [handler]): the session cookie of a response that sets the session is HttpOnly. */
public final class session$wrap_set_session_attributes extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "session");
    public static final Keyword const__1 = RT.keyword(null, "session-cookie-attrs");
    public static final Object const__2 = RT.map(RT.keyword(null, "http-only"), Boolean.TRUE);

    public Object invoke(final Object handler) {
        return new AFunction() {
            public Object invoke(Object request) {
                Object response = ((IFn) handler).invoke(request);
                // Using contains rather than a truthy test means a response with :session nil
                // still gets the attributes; a nil response is returned as is, and any earlier
                // :session-cookie-attrs is replaced whole.
                if (response != null && RT.booleanCast(RT.contains(response, const__0))) {
                    return RT.assoc(response, const__1, const__2);
                }
                return response;
            }
        };
    }
}
