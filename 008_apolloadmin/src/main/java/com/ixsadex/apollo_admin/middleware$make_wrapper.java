/*
 * Assembles the full request handler. Starting from exec-handler's fn, each step wraps the result
 * of the previous one. The last wrapper applied, wrap-logging, therefore sees a request first, and
 * exec-handler sees it last. A request passes logging, slash stripping, params, keyword params,
 * JSON response, JSON body, session, exceptions, not-found, route identification, authc and authz
 * in that order.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;


/**
 * (defn make-wrapper [context]): wraps the handler fn (exec-handler) with the middleware stack:
 * authz, authc, route identification, not-found and errors, sessions, JSON bodies in and out,
 * query/form params, trailing-slash removal and logging.
 */
public final class middleware$make_wrapper extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.middleware", "exec-handler");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.middleware.authz", "wrap-authz");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.middleware.authc", "wrap-authc");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.middleware", "wrap-identify-handler");
    public static final Var const__4 = RT.var("com.ixsadex.apollo-admin.middleware", "wrap-not-found");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.middleware", "wrap-exceptions");
    public static final Var const__6 = RT.var("com.ixsadex.apollo-admin.middleware.session", "wrap-session");
    public static final Var const__7 = RT.var("ring.middleware.json", "wrap-json-body");
    public static final Var const__8 = RT.var("ring.middleware.json", "wrap-json-response");
    public static final Var const__9 = RT.var("ring.middleware.keyword-params", "wrap-keyword-params");
    public static final Var const__10 = RT.var("ring.middleware.params", "wrap-params");
    public static final Var const__11 = RT.var("com.ixsadex.apollo-admin.middleware", "wrap-strip-trailing-slash");
    public static final Var const__12 = RT.var("com.ixsadex.apollo-admin.middleware", "wrap-logging");
    /**
     * {:keywords? true} makes wrap-json-body parse JSON object keys as keywords.
     */
    public static final Object const__13 = RT.map(RT.keyword(null, "keywords?"), Boolean.TRUE);

    public Object invoke(Object context) {
        Object h = ((IFn) const__0.getRawRoot()).invoke(context);
        h = ((IFn) const__1.getRawRoot()).invoke(h, context);
        h = ((IFn) const__2.getRawRoot()).invoke(h, context);
        // Identification wraps authc and authz, so the :service-map that url-requires-auth? reads
        // is set before authentication runs.
        h = ((IFn) const__3.getRawRoot()).invoke(h, context);
        // A nil from any inner layer, including a route with no handler, becomes a 404 here.
        h = ((IFn) const__4.getRawRoot()).invoke(h);
        // Errors thrown by identification, auth or the route become responses here; layers applied
        // after this one, such as session and JSON, sit outside it.
        h = ((IFn) const__5.getRawRoot()).invoke(h);
        h = ((IFn) const__6.getRawRoot()).invoke(h, clojure.lang.PersistentArrayMap.EMPTY);
        h = ((IFn) const__7.getRawRoot()).invoke(h, const__13);
        // The JSON response layer sits outside wrap-exceptions and wrap-not-found, so their error
        // maps are encoded too.
        h = ((IFn) const__8.getRawRoot()).invoke(h);
        h = ((IFn) const__9.getRawRoot()).invoke(h);
        // wrap-params is applied after wrap-keyword-params, so it runs first on a request and
        // parses the params that keyword-params then keys by keyword.
        h = ((IFn) const__10.getRawRoot()).invoke(h);
        // Stripping runs before identification, so "/users/" is matched as "/users".
        h = ((IFn) const__11.getRawRoot()).invoke(h);
        return ((IFn) const__12.getRawRoot()).invoke(h);
    }
}
