/*
 * Shuts the running system down in a fixed order. The handler var is set to nil first, so no
 * request reaches the old context while it is being closed. The REPL server is stopped only when
 * started? says it runs. Every value of the context map is then probed for a :service-cache and a
 * :client to release.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import com.ixsadex.apollo.client.ServiceCache;

import java.util.Map;

/**
 * (defn stop! []): removes the handler, stops the REPL server if it runs and closes what the
 * services of the context hold: their discovery :service-cache and their ZooKeeper :client.
 */
public final class core$stop_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("clojure.core", "alter-var-root");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.core", "handler");
    public static final Var const__2 = RT.var("clojure.core", "constantly");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.core", "context");
    public static final Keyword const__4 = RT.keyword(null, "repl-server");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.services.repl-server", "started?");
    public static final Var const__6 = RT.var("com.ixsadex.apollo-admin.services.repl-server", "stop-server!");
    public static final Keyword const__7 = RT.keyword(null, "service-cache");
    public static final Keyword const__8 = RT.keyword(null, "client");
    public static final Var const__9 = RT.var("com.ixsadex.apollo-admin.lib.zk", "close-client");

    public Object invoke() {
        ((IFn) const__0.getRawRoot()).invoke(const__1, ((IFn) const__2.getRawRoot()).invoke(null));
        // getRawRoot on an unbound var would hand back an Unbound object, so hasRoot is checked
        // first. That lets stop! run before init! was ever called.
        Object context = const__3.hasRoot() ? const__3.getRawRoot() : null;
        // nil or any non-map context means there is nothing to close. The handler has already been
        // cleared by this point.
        if (!(context instanceof Map)) {
            return null;
        }
        Object rs = RT.get(context, const__4);
        if (rs != null && RT.booleanCast(((IFn) const__5.getRawRoot()).invoke(rs))) {
            ((IFn) const__6.getRawRoot()).invoke(rs);
        }
        // Each value is treated as a component map. RT.get gives nil for a value that is not
        // associative, so such entries are passed over without error.
        for (ISeq s = RT.seq(RT.vals(context)); s != null; s = s.next()) {
            Object cache = RT.get(s.first(), const__7);
            // The type test also skips components whose :service-cache is absent.
            if (cache instanceof ServiceCache) {
                try {
                    ((ServiceCache) cache).shutdown();
                } catch (Exception e) {
                    // sneakyThrow rethrows the checked exception unwrapped. The components after
                    // this one are then not visited.
                    throw Util.sneakyThrow(e);
                }
            }
            Object client = RT.get(s.first(), const__8);
            // Any non-nil :client, whatever its type, is passed to zk/close-client.
            if (client != null) {
                ((IFn) const__9.getRawRoot()).invoke(client);
            }
        }
        return null;
    }
}
