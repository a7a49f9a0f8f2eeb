/*
 * Lists the services the app routes to: get-service-mappings reads the mappings from the context's
 * routing component, dissoc+ strips :handler and :route from each one, and the stripped maps are
 * collected in order into a vector returned under :body with status 200.
 */
package com.ixsadex.apollo_admin.controllers;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;


/** (defn all [{:keys [routing]} request]): 200 with the resources the app serves (the routing's service mappings, without handler and route pattern). */
public final class resources$all extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "routing");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.proto.routing", "get-service-mappings");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.controllers.resources", "dissoc+");
    /**
     * Keys removed from every mapping; a mapping that lacks them comes through unchanged.
     */
    public static final Object const__3 = RT.vector(RT.keyword(null, "handler"), RT.keyword(null, "route"));

    public Object invoke(Object p__1, Object request) {
        Object routing = RT.get(p__1, const__0);
        Object out = clojure.lang.PersistentVector.EMPTY;
        // When get-service-mappings yields null or an empty collection, seq is null, the loop
        // never runs and the body is an empty vector.
        for (ISeq s = RT.seq(((IFn) const__1.getRawRoot()).invoke(routing)); s != null; s = s.next()) {
            out = RT.conj((clojure.lang.IPersistentCollection) out, ((IFn) const__2.getRawRoot()).invoke(const__3, s.first()));
        }
        return RT.map(RT.keyword(null, "status"), 200, RT.keyword(null, "body"), out);
    }
}
