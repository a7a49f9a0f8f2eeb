/*
 * Deletes a user by id only once it is found: get-by-id throws ex-info with :type
 * :db/record-not-found when no user has that id, so delete-by-id! on "users" runs only for an
 * existing record.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn delete-by-id! [db id]): deletes the record; throws :db/record-not-found when there is none. */
public final class user$delete_by_id_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models.user", "get-by-id");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.proto.db", "delete-by-id!");

    public Object invoke(Object db, Object id) {
        ((IFn) const__0.getRawRoot()).invoke(db, id);
        return ((IFn) const__1.getRawRoot()).invoke(db, "users", id);
    }
}
