/*
 * Builds the route table for the static UI: one public GET route on "/" whose handler is the
 * index-page var.
 */
package com.ixsadex.apollo_admin.services.routing;

import clojure.lang.AFunction;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn get-routing []): the static UI's route table: GET / gives the index page, publicly. */
public final class static$get_routing extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.services.routing.static", "index-page");

    public Object invoke() {
        // The handler is the var itself, not its current value, so a new root bound to index-page
        // is used without rebuilding this table.
        return RT.vector(RT.map(RT.keyword(null, "public"), Boolean.TRUE, RT.keyword(null, "service-name"), RT.keyword(null, "static"),
                RT.keyword(null, "service-method"), RT.keyword(null, "index"), RT.keyword(null, "request-method"), RT.keyword(null, "get"),
                RT.keyword(null, "route"), RT.vector("/"), RT.keyword(null, "handler"), const__0));
    }
}
