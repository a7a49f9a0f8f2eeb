/*
 * Validates data against SysUpdateSchema, updates the "init-meta" record of type "sys", and reads
 * the stored result back through deserialize.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn update! [db data]): changes the init meta's fields allowed by SysUpdateSchema. */
public final class sys$update_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models", "validate");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models.sys", "SysUpdateSchema");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.proto.db", "update-by-id!");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.models.sys", "deserialize");

    public Object invoke(Object db, Object data) {
        ((IFn) const__0.getRawRoot()).invoke(const__1.getRawRoot(), data);
        // The value validate returns is discarded and the original data is written; if validate
        // throws, update-by-id! never runs.
        return ((IFn) const__3.getRawRoot()).invoke(((IFn) const__2.getRawRoot()).invoke(db, "sys", "init-meta", data));
    }
}
