/*
 * Turns a nil from find-by-name into an ex-info of type :db/record-not-found. Callers get either
 * the record or an exception, never nil.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/** (deffetcher name [db name] ...): the getter; throws ex-info {:type :db/record-not-found} when find-by-name gives nil. */
public final class realm_config$get_by_name extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "find-by-name");

    public Object invoke(Object db, Object name) {
        Object record = ((IFn) const__0.getRawRoot()).invoke(db, name);
        if (record == null) {
            // :fetcher "name" tells a handler that the failed lookup was by name.
            throw new ExceptionInfo("Record not found", (IPersistentMap) RT.map(RT.keyword(null, "type"), RT.keyword("db", "record-not-found"), RT.keyword(null, "fetcher"), "name"));
        }
        return record;
    }
}
