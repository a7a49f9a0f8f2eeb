/*
 * Builds one route-table row for a service method. Its :uri goes through uri-spec->cloute-route
 * and :base-path is put before the route's path. The row carries the service name, the method name
 * and the lowercased verb as keywords, with :apollo set to true.
 */
package com.ixsadex.apollo_admin.services.routing;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.IPersistentVector;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn- introspect-service-method-metadata [{:keys [service-name service-method] :as data}]): the route-table row
 * of one method of a service's introspection descriptor ({:uri :name :verb ...}), its route under the base path
 * (:base-path of data) in clout's form.
 */
public final class apollo$introspect_service_method_metadata extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "service-name");
    public static final Keyword const__1 = RT.keyword(null, "service-method");
    public static final Keyword const__2 = RT.keyword(null, "base-path");
    public static final Keyword const__3 = RT.keyword(null, "uri");
    public static final Keyword const__4 = RT.keyword(null, "name");
    public static final Keyword const__5 = RT.keyword(null, "verb");
    public static final Var const__6 = RT.var("com.ixsadex.apollo-admin.apollo.uri", "uri-spec->cloute-route");

    public Object invoke(Object data) {
        Object service_name = RT.get(data, const__0);
        Object service_method = RT.get(data, const__1);
        IPersistentVector route = (IPersistentVector) ((IFn) const__6.getRawRoot()).invoke(RT.get(service_method, const__3));
        // Only element 0, the path, is changed, so any constraints after it stay as given; for
        // example, base "/apollo" and path "/users/:id" give "/apollo/users/:id".
        route = route.assocN(0, String.valueOf(RT.get(data, const__2)) + route.nth(0));
        // Example: verb "POST" becomes :request-method :post, the lowercase form that ring
        // requests use and that compile-routes compares; service name "users" becomes :users.
        return RT.map(const__0, RT.keyword(null, String.valueOf(service_name)), const__1, RT.keyword(null, String.valueOf(RT.get(service_method, const__4))),
                RT.keyword(null, "request-method"), RT.keyword(null, String.valueOf(RT.get(service_method, const__5)).toLowerCase()),
                RT.keyword(null, "route"), route, RT.keyword(null, "apollo"), Boolean.TRUE);
    }
}
