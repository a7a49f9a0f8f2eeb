/*
 * Fetches the stored pref, strips protected keys from data, stamps :updated-at, validates the
 * merged record and writes only the changes, returning the db's result deserialized.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn update-by-id! [db id data]): the stored pref with data merged in (its :id, :collection-id and timestamps
 * kept), validated against SearchAppPrefUpdate, stored with :updated-at now.
 */
public final class prefs$update_by_id_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models.prefs", "get-by-id");
    public static final Keyword const__1 = RT.keyword(null, "id");
    public static final Keyword const__2 = RT.keyword(null, "collection-id");
    public static final Keyword const__3 = RT.keyword(null, "created-at");
    public static final Keyword const__4 = RT.keyword(null, "updated-at");
    public static final Var const__5 = RT.var("clojure.core", "merge");
    public static final Var const__6 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "now");
    public static final Var const__7 = RT.var("com.ixsadex.apollo-admin.models", "validate");
    public static final Var const__8 = RT.var("com.ixsadex.apollo-admin.models.prefs", "SearchAppPrefUpdate");
    public static final Var const__9 = RT.var("com.ixsadex.apollo-admin.proto.db", "update-by-id!");
    public static final Var const__10 = RT.var("com.ixsadex.apollo-admin.models.prefs", "deserialize");

    public Object invoke(Object db, Object id, Object data) {
        // An unknown id throws :db/record-not-found here, before anything is validated or written.
        Object existing = ((IFn) const__0.getRawRoot()).invoke(db, id);
        // Caller values for :id, :collection-id, :created-at and :updated-at are dropped; e.g.
        // {:theme "dark" :id "x"} becomes {:theme "dark"}.
        Object changes = RT.dissoc(RT.dissoc(RT.dissoc(RT.dissoc(data, const__1), const__2), const__3), const__4);
        // :updated-at is always set from now, whatever data held.
        changes = RT.assoc(changes, const__4, ((IFn) const__6.getRawRoot()).invoke());
        Object merged = ((IFn) const__5.getRawRoot()).invoke(existing, changes);
        ((IFn) const__7.getRawRoot()).invoke(const__8.getRawRoot(), RT.dissoc(RT.dissoc(merged, const__1), const__2));
        // Only changes, not the merged record, go to update-by-id!.
        return ((IFn) const__10.getRawRoot()).invoke(((IFn) const__9.getRawRoot()).invoke(db, "search-app-prefs", id, changes));
    }
}
