/*
 * Builds the routing service from two sources of rows. Each row of routing.local's service-mapping
 * has base-path put in front of its route by prefix-route, and the rows of routing.static's
 * get-routing follow unchanged. compile-routes turns the combined vector into one handler per row
 * in the same order, and ->RoutingService stores both, so handler i serves mapping i.
 */
package com.ixsadex.apollo_admin.services;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.IPersistentCollection;
import clojure.lang.ISeq;
import clojure.lang.PersistentVector;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn create []): the routing of the local routes (under base-path) and the static UI routes. */
public final class routing$create extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.services.routing.local", "service-mapping");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.services.routing", "prefix-route");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.services.routing", "base-path");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.services.routing.static", "get-routing");
    public static final Var const__4 = RT.var("com.ixsadex.apollo-admin.services.routing", "compile-routes");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.services.routing", "->RoutingService");

    public Object invoke() {
        Object mappings = PersistentVector.EMPTY;
        for (ISeq s = RT.seq(const__0.getRawRoot()); s != null; s = s.next()) {
            // Example: a local route ["/users/:id"] under base-path "/api" becomes
            // ["/api/users/:id"].
            mappings = RT.conj((IPersistentCollection) mappings, ((IFn) const__1.getRawRoot()).invoke(const__2.getRawRoot(), s.first()));
        }
        // Static rows are appended without a prefix.
        for (ISeq s = RT.seq(((IFn) const__3.getRawRoot()).invoke()); s != null; s = s.next()) {
            mappings = RT.conj((IPersistentCollection) mappings, s.first());
        }
        return ((IFn) const__5.getRawRoot()).invoke(mappings, ((IFn) const__4.getRawRoot()).invoke(mappings));
    }
}
