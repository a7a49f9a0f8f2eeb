/*
 * Fetches the roles whose name appears in names and returns them deserialized as a vector.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn find-all-by-names [db names]): the roles whose name is one of names. */
public final class role$find_all_by_names extends AFunction {
    public static final Var const__0 = RT.var("clojure.core", "mapv");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models.role", "deserialize");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.proto.db", "query");
    public static final Var const__3 = RT.var("clojure.core", "set");

    public Object invoke(Object db, Object names) {
        // names goes through set first, so ["admin" "admin" "ops"] becomes #{"admin" "ops"}. The
        // criteria map then carries that set under :name, and query receives it as is.
        Object criteria = RT.map(RT.keyword(null, "name"), ((IFn) const__3.getRawRoot()).invoke(names));
        return ((IFn) const__0.getRawRoot()).invoke(const__1.getRawRoot(), ((IFn) const__2.getRawRoot()).invoke(db, "roles", criteria, null));
    }
}
