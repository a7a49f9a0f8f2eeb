/*
 * Lists users by running query on "users" with an empty criteria map and nil as the last argument,
 * then mapping each row through the user deserialize.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn all [db]): every "users" record, deserialized. */
public final class user$all extends AFunction {
    public static final Var const__0 = RT.var("clojure.core", "mapv");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models.user", "deserialize");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.proto.db", "query");

    public Object invoke(Object db) {
        // When the query yields nothing, the result is an empty vector rather than nil, because
        // mapv always returns a vector.
        return ((IFn) const__0.getRawRoot()).invoke(const__1.getRawRoot(), ((IFn) const__2.getRawRoot()).invoke(db, "users", RT.map(), null));
    }
}
