package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/** (deffetcher name [db name] ...): the finder: the role with that name, nil when there is none. */
public final class role$find_by_name extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.proto.db", "query-one");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models.role", "deserialize");

    public Object invoke(Object db, Object name) {
        Object record = ((IFn) const__0.getRawRoot()).invoke(db, "roles", RT.map(RT.keyword(null, "name"), name));
        return record == null ? null : ((IFn) const__1.getRawRoot()).invoke(record);
    }
}
