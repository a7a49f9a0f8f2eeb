/*
 * Turns a nil from find-by-id into an ex-info of type :db/record-not-found. update-by-id! relies
 * on this to stop before touching an unknown id.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/** (deffetcher id [db id] ...): the getter; throws ex-info {:type :db/record-not-found} when find-by-id gives nil. */
public final class realm_config$get_by_id extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "find-by-id");

    public Object invoke(Object db, Object id) {
        Object record = ((IFn) const__0.getRawRoot()).invoke(db, id);
        if (record == null) {
            // :fetcher "id" identifies this lookup in the exception data.
            throw new ExceptionInfo("Record not found", (IPersistentMap) RT.map(RT.keyword(null, "type"), RT.keyword("db", "record-not-found"), RT.keyword(null, "fetcher"), "id"));
        }
        return record;
    }
}
