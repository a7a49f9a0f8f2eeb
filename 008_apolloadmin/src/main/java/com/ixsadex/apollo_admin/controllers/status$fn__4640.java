/*
 * Defines the status handler. Invoking this function captures a single start time, sets the show
 * var's metadata and binds its root to a closure that holds that time. Each call of the closure
 * checks the database and the apollo client. It reads init metadata and enabled realms only when
 * the database is connected, and returns the camelCased status map with status 200.
 */
package com.ixsadex.apollo_admin.controllers;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import clojure.lang.IPersistentMap;

import java.util.Arrays;

/**
 * (let [start-time (now)] (defn show [{:keys [db apollo]} request] ...)): defines show, the
 * status map: :ok (the db is connected and the app is set up), :status (zookeeper and apollo
 * health), :start-time (when this code was first loaded), :init-meta, :enabled-realms, :version.
 */
public final class status$fn__4640 extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.controllers.status", "show");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "now");
    public static final Object const__2 = RT.map(RT.keyword(null, "file"), "com/ixsadex/apollo_admin/controllers/status.clj", RT.keyword(null, "column"), 3,
            RT.keyword(null, "line"), 32, RT.keyword(null, "arglists"), clojure.lang.PersistentList.create(Arrays.asList(new Object[] {
                    RT.vector(RT.map(RT.keyword(null, "keys"), RT.vector(clojure.lang.Symbol.intern(null, "db"), clojure.lang.Symbol.intern(null, "apollo"))), clojure.lang.Symbol.intern(null, "request")) })));

    public Object invoke() {
        // The time is read once here, not per request, so every response reports the same
        // :start-time until this function runs again.
        Object start_time = ((IFn) const__1.getRawRoot()).invoke();
        Var v = const__0;
        // The metadata gives the var its source file, line and destructuring arglist.
        v.setMeta((IPersistentMap) const__2);
        v.bindRoot(new fn__4644(start_time));
        return v;
    }

    public static final class fn__4644 extends AFunction {
        public static final Keyword const__0 = RT.keyword(null, "db");
        public static final Keyword const__1 = RT.keyword(null, "apollo");
        public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.proto.db", "connected?");
        public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.proto.apollo", "ping");
        public static final Var const__4 = RT.var("com.ixsadex.apollo-admin.models.sys", "get-init-meta");
        public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.controllers.status", "get-enabled-realms");
        public static final Var const__6 = RT.var("com.ixsadex.apollo-admin.version", "version-string");
        public static final Var const__7 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "camelcase-keys");
        final Object start_time;

        public fn__4644(Object start_time) {
            this.start_time = start_time;
        }

        public Object invoke(Object p__4645, Object request) {
            Object db = RT.get(p__4645, const__0);
            Object apollo = RT.get(p__4645, const__1);
            // An exception thrown by connected? is not caught here, unlike the apollo ping below.
            boolean zk = RT.booleanCast(((IFn) const__2.getRawRoot()).invoke(db));
            boolean apollo_ok;
            try {
                // A null client counts as down without calling ping, and an Exception from ping
                // also yields false instead of failing the request.
                apollo_ok = apollo != null && RT.booleanCast(((IFn) const__3.getRawRoot()).invoke(apollo));
            } catch (Exception e) {
                apollo_ok = false;
            }
            // Init metadata is fetched only from a connected database; :ok is true only when that
            // fetch returns non-null, so a connected database with no init metadata gives :ok
            // false.
            Object init_meta = zk ? ((IFn) const__4.getRawRoot()).invoke(db) : null;
            // Enabled realms fall back to an empty vector when the database is disconnected, so
            // the key is always present in the body.
            Object body = RT.mapUniqueKeys(
                    RT.keyword(null, "ok"), zk && init_meta != null,
                    RT.keyword(null, "status"), RT.map(RT.keyword(null, "zookeeper"), zk, RT.keyword(null, "apollo"), apollo_ok),
                    RT.keyword(null, "start-time"), start_time,
                    RT.keyword(null, "init-meta"), init_meta,
                    RT.keyword(null, "enabled-realms"), zk ? ((IFn) const__5.getRawRoot()).invoke(db) : clojure.lang.PersistentVector.EMPTY,
                    RT.keyword(null, "version"), ((IFn) const__6.getRawRoot()).invoke());
            return RT.map(RT.keyword(null, "status"), 200, RT.keyword(null, "body"), ((IFn) const__7.getRawRoot()).invoke(body));
        }
    }
}
