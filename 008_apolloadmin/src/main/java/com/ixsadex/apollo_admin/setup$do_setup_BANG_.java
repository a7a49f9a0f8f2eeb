/*
 * Runs first-run setup, guarded by the init meta. It refuses when setup already ran and checks the
 * password. Then it creates the collections, the native realm, the admin role and the admin user,
 * and stores the init meta last.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn- do-setup! [db {:keys [password]}]): first-run setup: the collections, the enabled "native" realm, the
 * "admin" role allowed every method on every path, the "admin" user of that realm with the given password, and
 * the init meta. Throws ex-info {:type :setup/already-initialized} when the init meta exists.
 */
public final class setup$do_setup_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models.sys", "get-init-meta");
    public static final Keyword const__1 = RT.keyword(null, "password");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.models.user", "assert-valid-password!");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.proto.db", "create-collections!");
    public static final Var const__4 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "create!");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.models.role", "create!");
    public static final Var const__6 = RT.var("com.ixsadex.apollo-admin.lib.apollo.security", "http-methods");
    public static final Var const__7 = RT.var("com.ixsadex.apollo-admin.models.user", "create!");
    public static final Var const__8 = RT.var("com.ixsadex.apollo-admin.models.sys", "create!");
    public static final Var const__9 = RT.var("clojure.core", "vec");
    public static final Var const__10 = RT.var("clojure.core", "sort");

    public Object invoke(Object db, Object opts) {
        Object init_meta = ((IFn) const__0.getRawRoot()).invoke(db);
        // Any stored init meta ends setup before anything is written, and the thrown data carries
        // that meta under :init-meta.
        if (init_meta != null) {
            // The ex-info type :setup/already-initialized lets callers tell this case apart from
            // other failures.
            throw new ExceptionInfo("The system is already set up", (IPersistentMap) RT.map(RT.keyword(null, "type"),
                    RT.keyword("setup", "already-initialized"), RT.keyword(null, "init-meta"), init_meta));
        }
        // The password check comes before any write, so if it throws, nothing has been created.
        Object password = RT.get(opts, const__1);
        ((IFn) const__2.getRawRoot()).invoke(password);
        ((IFn) const__3.getRawRoot()).invoke(db);
        ((IFn) const__4.getRawRoot()).invoke(db, RT.map(RT.keyword(null, "name"), "native", RT.keyword(null, "realm-type"), "native",
                RT.keyword(null, "enabled"), Boolean.TRUE));
        // The role's methods are the keys of http-methods, sorted into a vector; keys :post and
        // :get give [:get :post].
        Object all_methods = ((IFn) const__9.getRawRoot()).invoke(((IFn) const__10.getRawRoot()).invoke(RT.keys(const__6.getRawRoot())));
        ((IFn) const__5.getRawRoot()).invoke(db, RT.map(RT.keyword(null, "name"), "admin", RT.keyword(null, "desc"), "Administrators",
                RT.keyword(null, "permissions"), RT.set(RT.map(RT.keyword(null, "methods"), all_methods, RT.keyword(null, "path"), "/**")),
                RT.keyword(null, "ui-permissions"), RT.vector("*")));
        ((IFn) const__7.getRawRoot()).invoke(db, RT.map(RT.keyword(null, "username"), "admin", const__1, password,
                RT.keyword(null, "realm-name"), "native", RT.keyword(null, "role-names"), RT.set("admin")));
        // Storing the init meta last means a failure in any earlier step leaves no init meta, so
        // the guard above lets setup be tried again, though the earlier records may already exist.
        return ((IFn) const__8.getRawRoot()).invoke(db);
    }
}
