package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn wrap-identify-handler [handler context]): finds the route of the request with the
 * context's Routing; identify gives the request as the matched route has it (with its
 * :service-map and :route-params). Requests no local route takes are matched against the routes
 * of the API service (:apollo's service data, compiled again when it changes); the request goes
 * on as it is when nothing matches.
 */
public final class middleware$wrap_identify_handler extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "routing");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.proto.routing", "identify");
    public static final Keyword const__2 = RT.keyword(null, "apollo");
    public static final Keyword const__3 = RT.keyword(null, "service-data");
    public static final Var const__4 = RT.var("com.ixsadex.apollo-admin.services.routing.apollo", "introspect->service-mapping");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.services.routing", "compile-routes");

    public Object invoke(final Object handler, final Object context) {
        return new AFunction() {
            private Object compiledFor;
            private Object compiled;

            private synchronized Object apolloRoutes() {
                Object state = RT.get(RT.get(context, const__2), const__3);
                Object data = state == null ? null : ((clojure.lang.IDeref) state).deref();
                if (data != compiledFor || compiled == null) {
                    compiled = ((IFn) const__5.getRawRoot()).invoke(((IFn) const__4.getRawRoot()).invoke(data));
                    compiledFor = data;
                }
                return compiled;
            }

            public Object invoke(Object request) {
                Object identified = ((IFn) const__1.getRawRoot()).invoke(RT.get(context, const__0), request);
                for (ISeq s = identified == null ? RT.seq(apolloRoutes()) : null; s != null && identified == null; s = s.next()) {
                    identified = ((IFn) s.first()).invoke(request);
                }
                return ((IFn) handler).invoke(identified == null ? request : identified);
            }
        };
    }
}
