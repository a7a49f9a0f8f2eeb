/*
 * Flattens the API service's introspection data into route-table rows. For every service entry and
 * every method listed under its :methods, introspect-service-method-metadata runs twice: first
 * with base-apollo-path and then with base-apollo-nodes-path as :base-path. Each method therefore
 * appears in both trees, and the rows keep the map's iteration order.
 */
package com.ixsadex.apollo_admin.services.routing;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.IPersistentCollection;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.PersistentVector;
import clojure.lang.RT;
import clojure.lang.Var;

import java.util.Map;

/**
 * (defn introspect->service-mapping [service-data]): the route-table rows of the API service's methods, from its
 * introspection ({service-name {:name :uri :methods [{:uri :name :verb ...}]}}): each method once under
 * base-apollo-path (any node) and once under base-apollo-nodes-path (a chosen :node).
 */
public final class apollo$introspect__GT_service_mapping extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "methods");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.services.routing.apollo", "introspect-service-method-metadata");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.services.routing", "base-apollo-path");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.services.routing", "base-apollo-nodes-path");

    public Object invoke(Object service_data) {
        Object rows = PersistentVector.EMPTY;
        for (ISeq s = RT.seq(service_data); s != null; s = s.next()) {
            Map.Entry e = (Map.Entry) s.first();
            // Keyword keys become their bare name, so :users gives "users"; any other key passes
            // through unchanged.
            Object service_name = e.getKey() instanceof Keyword ? ((Keyword) e.getKey()).getName() : e.getKey();
            for (ISeq m = RT.seq(RT.get(e.getValue(), const__0)); m != null; m = m.next()) {
                // Example: two services with 3 and 0 methods give 6 rows, and a nil or missing
                // :methods yields no rows for that service.
                for (Object base : new Object[]{const__2.getRawRoot(), const__3.getRawRoot()}) {
                    rows = RT.conj((IPersistentCollection) rows, ((IFn) const__1.getRawRoot()).invoke(RT.map(RT.keyword(null, "service-name"), service_name,
                            RT.keyword(null, "service-method"), m.first(), RT.keyword(null, "base-path"), base)));
                }
            }
        }
        return rows;
    }
}
