/*
 * Servlet context shutdown hook: ignores its listener instance and its event, calls core/stop!
 * through its var, and returns whatever that returns.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn -contextDestroyed [this event] (core/stop!)) */
public final class listener$_contextDestroyed extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.core", "stop!");

    public Object invoke(Object this_, Object event) {
        return ((IFn) const__0.getRawRoot()).invoke();
    }
}
