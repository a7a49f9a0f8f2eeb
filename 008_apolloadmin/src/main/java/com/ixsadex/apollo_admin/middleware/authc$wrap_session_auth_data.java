/*
 * Wraps a handler so that an :auth stored in the session is copied onto the request.
 */
package com.ixsadex.apollo_admin.middleware;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;

/** (defn wrap-session-auth-data [handler {:keys [security] :as context}]): the :auth kept in the session becomes the request's :auth. */
public final class authc$wrap_session_auth_data extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "auth");
    public static final Keyword const__1 = RT.keyword(null, "session");

    public Object invoke(final Object handler, Object context) {
        return new AFunction() {
            public Object invoke(Object request) {
                Object auth = RT.get(RT.get(request, const__1), const__0);
                // An :auth already on the request takes precedence; once the session copy is set,
                // the basic handler passes the request through without reading its headers.
                if (auth != null && RT.get(request, const__0) == null) {
                    request = RT.assoc(request, const__0, auth);
                }
                return ((IFn) handler).invoke(request);
            }
        };
    }
}
