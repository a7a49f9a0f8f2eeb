/*
 * The [:update "native"] case of validate checks the requested changes against
 * RealmConfigUpdateSchema through models/validate and returns its result.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defmethod validate [:update "native"] [_ data] (models/validate RealmConfigUpdateSchema ...)) */
public final class realm_config$fn__4050 extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models", "validate");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "RealmConfigUpdateSchema");

    public Object invoke(Object action, Object data) {
        // :realm-type is removed first because update-by-id! adds it only to select this method.
        // The update schema then sees just the changed fields.
        return ((IFn) const__0.getRawRoot()).invoke(const__1.getRawRoot(), RT.dissoc(data, RT.keyword(null, "realm-type")));
    }
}
