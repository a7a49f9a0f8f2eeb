/*
 * Replaces the root of the context var with a newly built context. The replacement goes through
 * alter-var-root with a constantly function, so the previous value is discarded, not merged.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn init! []): creates the context (system) and keeps it in the context var. */
public final class core$init_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("clojure.core", "alter-var-root");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.core", "context");
    public static final Var const__2 = RT.var("clojure.core", "constantly");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.context", "new-context");

    public Object invoke() {
        // new-context runs before alter-var-root is called, so if building the context throws, the
        // old context stays in place.
        return ((IFn) const__0.getRawRoot()).invoke(const__1,
                ((IFn) const__2.getRawRoot()).invoke(((IFn) const__3.getRawRoot()).invoke()));
    }
}
