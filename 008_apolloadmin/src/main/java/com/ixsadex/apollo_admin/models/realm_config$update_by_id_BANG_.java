/*
 * Updates a stored realm config. It loads the existing record, keeps only :enabled, :config and
 * :role-names from the request, runs the :update validate method for the stored realm type, writes
 * those fields with a fresh :updated-at, and returns the written row deserialized. get-by-id runs
 * first, so an unknown id raises :db/record-not-found before anything is validated or written.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn update-by-id! [db id data]): :enabled, :config and :role-names from data, validated with the :update case
 * of the stored config's realm type, merged into it with :updated-at now.
 */
public final class realm_config$update_by_id_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "get-by-id");
    public static final Var const__1 = RT.var("clojure.core", "select-keys");
    public static final Object const__2 = RT.vector(RT.keyword(null, "enabled"), RT.keyword(null, "config"), RT.keyword(null, "role-names"));
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "validate");
    public static final Keyword const__4 = RT.keyword(null, "update");
    public static final Keyword const__5 = RT.keyword(null, "realm-type");
    public static final Var const__6 = RT.var("com.ixsadex.apollo-admin.proto.db", "update-by-id!");
    public static final Var const__7 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "now");
    public static final Var const__8 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "deserialize");

    public Object invoke(Object db, Object id, Object data) {
        Object existing = ((IFn) const__0.getRawRoot()).invoke(db, id);
        // Every other request key, :realm-type included, is dropped. For example, {:enabled false
        // :realm-type "ldap" :id 9} becomes {:enabled false}.
        Object changes = ((IFn) const__1.getRawRoot()).invoke(data, const__2);
        ((IFn) const__3.getRawRoot()).invoke(const__4, RT.assoc(changes, const__5, RT.get(existing, const__5)));
        // Only the selected fields plus :updated-at are written. The stored :realm-type is not
        // part of this map.
        Object updated = ((IFn) const__6.getRawRoot()).invoke(db, "realm-configs", id, RT.assoc(changes, RT.keyword(null, "updated-at"), ((IFn) const__7.getRawRoot()).invoke()));
        return ((IFn) const__8.getRawRoot()).invoke(updated);
    }
}
