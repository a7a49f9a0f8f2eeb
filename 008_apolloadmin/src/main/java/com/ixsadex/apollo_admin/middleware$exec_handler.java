/*
 * Builds the innermost request handler from the app context, which every request then shares. The
 * returned fn reads the matched route's :service-map. It either calls the route's own :handler or
 * builds an options map and forwards the call through request-for with the context's :apollo
 * value. A nil result, as for a request with no :service-map or a route with no :handler, is left
 * to the outer layers.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn exec-handler [context]): calls the identified route's handler with the context and the
 * request (nil without a route). A route of the API service (:apollo) is proxied: the call goes to
 * the service (to the :node chosen in the path, if any) with the caller's permissions in the
 * fusion-auth-permissions header and the request's content-type, content-length and form params.
 */
public final class middleware$exec_handler extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "service-map");
    public static final Keyword const__1 = RT.keyword(null, "handler");
    public static final Keyword const__2 = RT.keyword(null, "apollo");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.proto.apollo", "request-for");
    public static final Keyword const__4 = RT.keyword(null, "route-params");
    public static final Keyword const__5 = RT.keyword(null, "node");
    public static final Var const__6 = RT.var("com.ixsadex.apollo-admin.services.routing.apollo", "generate-auth-permissions");
    public static final Keyword const__7 = RT.keyword(null, "auth");
    public static final Keyword const__8 = RT.keyword(null, "service-name");
    public static final Keyword const__9 = RT.keyword(null, "service-method");
    public static final Keyword const__10 = RT.keyword(null, "request-method");
    public static final Keyword const__11 = RT.keyword(null, "query-params");
    public static final Keyword const__12 = RT.keyword(null, "body");
    public static final Keyword const__13 = RT.keyword(null, "headers");
    public static final Keyword const__14 = RT.keyword(null, "form-params");

    public Object invoke(final Object context) {
        return new AFunction() {
            public Object invoke(Object request) {
                Object sm = RT.get(request, const__0);
                // Only the truthiness of :apollo in the service map chooses the proxy path; any
                // other route goes to its :handler below.
                if (RT.booleanCast(RT.get(sm, const__2))) {
                    Object params = RT.get(request, const__4);
                    Object auth = RT.get(request, const__7);
                    // The permissions header is "[]" when the request has no :auth, and otherwise
                    // whatever generate-auth-permissions returns for it.
                    Object headers = RT.map("fusion-auth-permissions", auth == null ? "[]" : ((IFn) const__6.getRawRoot()).invoke(auth));
                    // Each header is looked up as a lowercase string key and copied only when
                    // present, so a request with no content-length forwards none.
                    for (String name : new String[] {"content-type", "content-length"}) {
                        Object value = RT.get(RT.get(request, const__13), name);
                        if (value != null) {
                            headers = RT.assoc(headers, name, value);
                        }
                    }
                    Object body = RT.get(request, const__12);
                    Object method = RT.get(request, const__10);
                    // Keywords are interned, so == matches :get, :head and :delete; a stream body
                    // on those methods is dropped, so a GET carrying an input stream forwards a
                    // nil :body, while bodies of other types are kept.
                    if (body instanceof java.io.InputStream && (method == RT.keyword(null, "get") || method == RT.keyword(null, "head") || method == RT.keyword(null, "delete"))) {
                        body = null;
                    }
                    Object form = RT.get(request, const__14);
                    // :node-id is the :node route param, nil when the path has none; RT.seq of an
                    // empty form map is nil, so {} is forwarded as nil.
                    Object opts = RT.mapUniqueKeys(RT.keyword(null, "node-id"), RT.get(params, const__5), RT.keyword(null, "path-params"), params,
                            const__11, RT.get(request, const__11), const__14, RT.seq(form) == null ? null : form, const__13, headers, const__12, body);
                    // The call gets the context's :apollo value, the service map's :service-name
                    // and :service-method, the request method and the options; its result is the
                    // response.
                    return ((IFn) const__3.getRawRoot()).invoke(RT.get(context, const__2), RT.get(sm, const__8), RT.get(sm, const__9),
                            method, opts);
                }
                Object h = RT.get(sm, const__1);
                // A route handler gets the context as well as the request; a missing handler
                // yields nil, which wrap-not-found in make-wrapper's stack turns into a 404.
                return h == null ? null : ((IFn) h).invoke(context, request);
            }
        };
    }
}
