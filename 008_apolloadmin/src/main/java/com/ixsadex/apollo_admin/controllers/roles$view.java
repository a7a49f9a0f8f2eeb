package com.ixsadex.apollo_admin.controllers;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;


/** (defn- view [role all-roles]): a role as the API shows it (camelCase keys). */
public final class roles$view extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "camelcase-keys");

    public Object invoke(Object role, Object all_roles) {
        return ((IFn) const__0.getRawRoot()).invoke(role);
    }
}
