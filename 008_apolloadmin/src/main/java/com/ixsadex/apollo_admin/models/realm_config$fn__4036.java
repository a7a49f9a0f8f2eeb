/*
 * The ldap case of create hands the request data to create-base unchanged. Unlike the native case,
 * the data keeps its :config key.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defmethod create "ldap" [data] (create-base data)) */
public final class realm_config$fn__4036 extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "create-base");

    public Object invoke(Object data) {
        // The action is fixed by dispatch on "ldap", so the whole map, :realm-type included,
        // reaches create-base.
        return ((IFn) const__0.getRawRoot()).invoke(data);
    }
}
