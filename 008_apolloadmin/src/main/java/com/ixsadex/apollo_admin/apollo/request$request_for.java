package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

import clojure.lang.PersistentArrayMap;


/**
 * (defn request-for [service-data service-name service-method-name request-method
 *   {:keys [node-id path-params query-params form-params headers body] :as opts}]): calls a method of
 * the API service and gives the simplified response (mk-request+); 404 when the method or the
 * node is not known.
 */
public final class request$request_for extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.apollo.request", "apollo-service-method-url");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.apollo.request", "mk-request+");

    public Object invoke(Object service_data, Object service_name, Object service_method_name, Object request_method, Object opts) {
        Object url = ((IFn) const__0.getRawRoot()).invoke(service_data, service_name, service_method_name, request_method, opts);
        if (url == null) {
            return RT.map(RT.keyword(null, "status"), 404, RT.keyword(null, "body"),
                    RT.map(RT.keyword(null, "error"), "not-found", RT.keyword(null, "message"), "No such API service method or node"));
        }
        return ((IFn) const__1.getRawRoot()).invoke(request_method, url, RT.get(opts, RT.keyword(null, "query-params")),
                RT.get(opts, RT.keyword(null, "form-params")), RT.get(opts, RT.keyword(null, "headers"), PersistentArrayMap.EMPTY),
                RT.get(opts, RT.keyword(null, "body")), opts);
    }
}
