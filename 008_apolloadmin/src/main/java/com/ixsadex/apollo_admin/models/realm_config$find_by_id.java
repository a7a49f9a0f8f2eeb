package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/** (deffetcher id [db id] ...): the finder, nil when there is no "realm-configs" record with that id. */
public final class realm_config$find_by_id extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.proto.db", "get-by-id");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "deserialize");

    public Object invoke(Object db, Object id) {
        Object record = ((IFn) const__0.getRawRoot()).invoke(db, "realm-configs", id);
        return record == null ? null : ((IFn) const__1.getRawRoot()).invoke(record);
    }
}
