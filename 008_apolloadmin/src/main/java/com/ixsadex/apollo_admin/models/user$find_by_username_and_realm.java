package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/** (deffetcher username-and-realm [db username realm-name] ...): the finder: the user with that username in that realm, nil when there is none. */
public final class user$find_by_username_and_realm extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.proto.db", "query-one");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models.user", "deserialize");

    public Object invoke(Object db, Object username, Object realm_name) {
        Object record = ((IFn) const__0.getRawRoot()).invoke(db, "users", RT.map(RT.keyword(null, "username"), username, RT.keyword(null, "realm-name"), realm_name));
        return record == null ? null : ((IFn) const__1.getRawRoot()).invoke(record);
    }
}
