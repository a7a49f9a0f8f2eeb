/*
 * Handles the delete request for a realm config: the id from :route-params is passed with the
 * context's db to models.realm-config delete-by-id!, and a 204 map without a body is returned.
 */
package com.ixsadex.apollo_admin.controllers;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;


/** (defn destroy! [{db :db} {{id :id} :route-params}]): 204 once the record is deleted. */
public final class realm_configs$destroy_BANG_ extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "db");
    public static final Keyword const__1 = RT.keyword(null, "status");
    public static final Keyword const__2 = RT.keyword(null, "body");
    public static final Keyword const__3 = RT.keyword(null, "route-params");
    public static final Keyword const__4 = RT.keyword(null, "id");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "delete-by-id!");

    public Object invoke(Object p__1, Object p__2) {
        Object db = RT.get(p__1, const__0);
        ((IFn) const__5.getRawRoot()).invoke(db, RT.get(RT.get(p__2, const__3), const__4));
        // The delete call's return value is ignored, so this 204 follows any normal return; an
        // exception from the model propagates instead.
        return RT.map(const__1, 204);
    }
}
