/*
 * Handles the create request for a search app preference: the db comes from the context map, the
 * request body goes through dashify-keys and then models.prefs create!, and the stored record,
 * passed through view, is returned under :body with status 201.
 */
package com.ixsadex.apollo_admin.controllers;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;


/** (defn- create! [{db :db} {data :body}]): 201 with the new record (the body's keys may be camelCase). */
public final class prefs$create_BANG_ extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "db");
    public static final Keyword const__1 = RT.keyword(null, "status");
    public static final Keyword const__2 = RT.keyword(null, "body");
    public static final Keyword const__3 = RT.keyword(null, "route-params");
    public static final Keyword const__4 = RT.keyword(null, "id");
    /**
     * Resolved by namespace and name when the class loads; each call reads the var's root value,
     * so a redefinition is seen but a thread-local binding is not.
     */
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.models.prefs", "create!");
    public static final Var const__6 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "dashify-keys");
    public static final Var const__7 = RT.var("com.ixsadex.apollo-admin.controllers.prefs", "view");

    public Object invoke(Object p__1, Object p__2) {
        Object db = RT.get(p__1, const__0);
        // A request without :body hands null to dashify-keys, and create! gets whatever it
        // returns.
        Object data = ((IFn) const__6.getRawRoot()).invoke(RT.get(p__2, const__2));
        return RT.map(const__1, 201, const__2, ((IFn) const__7.getRawRoot()).invoke(((IFn) const__5.getRawRoot()).invoke(db, data)));
    }
}
