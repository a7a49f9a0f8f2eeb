package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn -contextInitialized [this event]): (core/init-and-start!), then sets
 * servlet/service-method to (make-service-method #'core/handler); the handler var is passed so a
 * restart's new handler is used.
 */
public final class listener$_contextInitialized extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.core", "init-and-start!");
    public static final Var const__1 = RT.var("clojure.core", "alter-var-root");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.servlet", "service-method");
    public static final Var const__3 = RT.var("clojure.core", "constantly");
    public static final Var const__4 = RT.var("ring.util.servlet", "make-service-method");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.core", "handler");

    public Object invoke(Object this_, Object event) {
        ((IFn) const__0.getRawRoot()).invoke();
        return ((IFn) const__1.getRawRoot()).invoke(const__2,
                ((IFn) const__3.getRawRoot()).invoke(((IFn) const__4.getRawRoot()).invoke(const__5)));
    }
}
