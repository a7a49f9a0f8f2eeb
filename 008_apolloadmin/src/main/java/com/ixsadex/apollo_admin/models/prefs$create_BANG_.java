/*
 * Builds a new search-app pref from data, stamps it with an id and :created-at, validates it
 * against SearchAppPref, and inserts it. Stamping comes before validation so the checked map is
 * the one that gets stored.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn create! [db data]): a new search-app pref (an id, :created-at now), validated against SearchAppPref, stored. */
public final class prefs$create_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models.prefs", "create-search-app-pref");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models", "apply-id");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "now");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.models", "validate");
    public static final Var const__4 = RT.var("com.ixsadex.apollo-admin.models.prefs", "SearchAppPref");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.proto.db", "insert!");
    public static final Var const__6 = RT.var("com.ixsadex.apollo-admin.models.prefs", "deserialize");

    public Object invoke(Object db, Object data) {
        Object pref = ((IFn) const__1.getRawRoot()).invoke(((IFn) const__0.getRawRoot()).invoke(data));
        pref = RT.assoc(pref, RT.keyword(null, "created-at"), ((IFn) const__2.getRawRoot()).invoke());
        ((IFn) const__3.getRawRoot()).invoke(const__4.getRawRoot(), pref);
        // The return is insert!'s result deserialized, not the local pref.
        return ((IFn) const__6.getRawRoot()).invoke(((IFn) const__5.getRawRoot()).invoke(db, "search-app-prefs", pref));
    }
}
