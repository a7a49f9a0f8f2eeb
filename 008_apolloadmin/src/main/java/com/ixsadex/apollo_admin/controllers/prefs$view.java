package com.ixsadex.apollo_admin.controllers;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;


/** (defn- view [m]): a search app preference as the API shows it (camelCase keys). */
public final class prefs$view extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "camelcase-keys");

    public Object invoke(Object m) {
        return ((IFn) const__0.getRawRoot()).invoke(m);
    }
}
