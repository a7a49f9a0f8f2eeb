/*
 * Reads the ZooKeeper connect string and namespace from env, creates the db service from them
 * first, and then builds the other services. The single db instance is shared: it is stored under
 * :db and also attached under :db inside the security service's map. The API service receives only
 * the connect string, not the namespace. The map values are built in argument order: security,
 * then routing, then the API service, then the repl server.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn new-context []): returns a new context map of the services the app runs with: the
 * ZooKeeper-backed :db, :security, :routing, :apollo (the API service found in ZooKeeper) and the
 * :repl-server. Settings (lib.env): com-ixsadex-apollo-admin-zk-connect (default
 * 127.0.0.1:2181) and com-ixsadex-apollo-admin-zk-namespace (default apollo-admin).
 */
public final class context$new_context extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.env", "env");
    public static final Keyword const__1 = RT.keyword(null, "com-ixsadex-apollo-admin-zk-connect");
    public static final Keyword const__2 = RT.keyword(null, "com-ixsadex-apollo-admin-zk-namespace");
    /**
     * A fixed set of five names is passed to zk-db create along with the connect string and
     * namespace.
     */
    public static final Object const__3 = RT.set("users", "roles", "realm-configs", "search-app-prefs", "sys");
    public static final Keyword const__4 = RT.keyword(null, "db");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.services.zk-db", "create");
    public static final Keyword const__6 = RT.keyword(null, "security");
    public static final Var const__7 = RT.var("com.ixsadex.apollo-admin.services.security", "create");
    public static final Keyword const__8 = RT.keyword(null, "routing");
    public static final Var const__9 = RT.var("com.ixsadex.apollo-admin.services.routing", "create");
    public static final Keyword const__10 = RT.keyword(null, "apollo");
    public static final Var const__11 = RT.var("com.ixsadex.apollo-admin.services.apollo", "create");
    public static final Keyword const__12 = RT.keyword(null, "repl-server");
    public static final Var const__13 = RT.var("com.ixsadex.apollo-admin.services.repl-server", "create");

    public Object invoke() {
        Object env = const__0.getRawRoot();
        // A missing key in env falls back to the default, so an empty env still connects to the
        // local ZooKeeper.
        Object zk_connect = RT.get(env, const__1, "127.0.0.1:2181");
        Object zk_namespace = RT.get(env, const__2, "apollo-admin");
        Object db = ((IFn) const__5.getRawRoot()).invoke(zk_connect, zk_namespace, const__3);
        return RT.mapUniqueKeys(
                const__4, db,
                const__6, RT.assoc(((IFn) const__7.getRawRoot()).invoke(), const__4, db),
                const__8, ((IFn) const__9.getRawRoot()).invoke(),
                const__10, ((IFn) const__11.getRawRoot()).invoke(zk_connect),
                const__12, ((IFn) const__13.getRawRoot()).invoke());
    }
}
