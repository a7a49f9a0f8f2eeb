package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn create! [db]): stores the init meta: {:id "init-meta" :initialized-at (now) :version (version-string)
 * :primary-realm-name "native"}, the shape SysSchema describes (its literal :id is no schema the schema library checks).
 */
public final class sys$create_BANG_ extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "id");
    public static final Keyword const__1 = RT.keyword(null, "initialized-at");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "now");
    public static final Keyword const__3 = RT.keyword(null, "version");
    public static final Var const__4 = RT.var("com.ixsadex.apollo-admin.version", "version-string");
    public static final Keyword const__5 = RT.keyword(null, "primary-realm-name");
    public static final Var const__8 = RT.var("com.ixsadex.apollo-admin.proto.db", "insert!");
    public static final Var const__9 = RT.var("com.ixsadex.apollo-admin.models.sys", "deserialize");

    public Object invoke(Object db) {
        Object data = RT.map(const__0, "init-meta", const__1, ((IFn) const__2.getRawRoot()).invoke(),
                const__3, ((IFn) const__4.getRawRoot()).invoke(), const__5, "native");
        return ((IFn) const__9.getRawRoot()).invoke(((IFn) const__8.getRawRoot()).invoke(db, "sys", data));
    }
}
