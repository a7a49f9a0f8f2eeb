package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn start! []): starts the system (creates the db's collections, then the first-run setup
 * when the settings ask for it, see setup/auto-init!) and sets the handler: the middleware stack
 * over the context.
 */
public final class core$start_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.core", "context");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.setup", "auto-init!");
    public static final Var const__2 = RT.var("clojure.core", "alter-var-root");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.core", "handler");
    public static final Var const__4 = RT.var("clojure.core", "constantly");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.middleware", "make-wrapper");
    public static final Var const__6 = RT.var("com.ixsadex.apollo-admin.proto.db", "create-collections!");
    public static final Keyword const__7 = RT.keyword(null, "db");

    public Object invoke() {
        Object context = const__0.getRawRoot();
        ((IFn) const__6.getRawRoot()).invoke(RT.get(context, const__7));
        ((IFn) const__1.getRawRoot()).invoke(context);
        return ((IFn) const__2.getRawRoot()).invoke(const__3,
                ((IFn) const__4.getRawRoot()).invoke(((IFn) const__5.getRawRoot()).invoke(context)));
    }
}
