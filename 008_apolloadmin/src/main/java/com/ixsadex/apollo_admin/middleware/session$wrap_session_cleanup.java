/*
 * Wraps a handler so that once it has returned, expired sessions are swept from the atom found
 * under :session-store; the response itself is returned unchanged.
 */
package com.ixsadex.apollo_admin.middleware;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.RT;

import clojure.lang.Atom;
import java.util.Map;

/**
 * (defn- wrap-session-cleanup [handler]): after each response, drops from the request's
 * :session-store the sessions whose idle or absolute timeout has passed.
 */
public final class session$wrap_session_cleanup extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "session-store");
    public static final Keyword const__1 = RT.keyword("ring.middleware.session-timeout", "idle-timeout");
    public static final Keyword const__2 = RT.keyword("ring.middleware.session-timeout", "absolute-timeout");

    public Object invoke(final Object handler) {
        return new AFunction() {
            public Object invoke(Object request) {
                Object response = ((IFn) handler).invoke(request);
                Object store = RT.get(request, const__0);
                if (store != null) {
                    ((Atom) store).swap(new AFunction() {
                        public Object invoke(Object sessions) {
                            // Deadlines are compared in whole seconds: a currentTimeMillis of
                            // 12,345 gives now 12, so a deadline of 11 is dropped and one of 12 is
                            // kept, as the test is strictly less than.
                            long now = System.currentTimeMillis() / 1000;
                            Object kept = sessions;
                            // Walking the old map while removing from kept leaves the walk
                            // undisturbed; swap may rerun this function on contention, which is
                            // harmless because it only computes a new map.
                            for (ISeq s = RT.seq(sessions); s != null; s = s.next()) {
                                Map.Entry e = (Map.Entry) s.first();
                                Object idle = RT.get(e.getValue(), const__1);
                                Object abs = RT.get(e.getValue(), const__2);
                                // A session with neither deadline is never removed here.
                                if ((idle != null && ((Number) idle).longValue() < now) || (abs != null && ((Number) abs).longValue() < now)) {
                                    kept = RT.dissoc(kept, e.getKey());
                                }
                            }
                            return kept;
                        }
                    });
                }
                return response;
            }
        };
    }
}
