/*
 * Stops the running system and then builds and starts a fresh one through init-and-start!, so the
 * context is recreated rather than reused. If stop! throws, nothing is started again.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn restart! [] (stop!) (init-and-start!)) */
public final class core$restart_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.core", "stop!");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.core", "init-and-start!");

    public Object invoke() {
        ((IFn) const__0.getRawRoot()).invoke();
        return ((IFn) const__1.getRawRoot()).invoke();
    }
}
