/*
 * Stops the REPL server found under :repl-server in the context, then reports whether it is still
 * running.
 */
package com.ixsadex.apollo_admin.controllers;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;


/** (defn stop-repl-server! [{rs :repl-server} _]): stops the nREPL server; 200 with {:started (started? rs)}. */
public final class status$stop_repl_server_BANG_ extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "repl-server");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.services.repl-server", "stop-server!");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.services.repl-server", "started?");

    public Object invoke(Object p__1, Object _) {
        Object rs = RT.get(p__1, const__0);
        ((IFn) const__1.getRawRoot()).invoke(rs);
        // started? is queried after stop-server! returns, so a successful stop gives {:started
        // false}; booleanCast maps nil to false.
        return RT.map(RT.keyword(null, "status"), 200, RT.keyword(null, "body"),
                RT.map(RT.keyword(null, "started"), RT.booleanCast(((IFn) const__2.getRawRoot()).invoke(rs))));
    }
}
