/*
 * Runs init! and then start!, looking both up through their vars at call time. start! reads the
 * context var that init! has just replaced, so this order is required.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn init-and-start! []): initializes the system (context) then starts the components. */
public final class core$init_and_start_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.core", "init!");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.core", "start!");

    public Object invoke() {
        ((IFn) const__0.getRawRoot()).invoke();
        return ((IFn) const__1.getRawRoot()).invoke();
    }
}
