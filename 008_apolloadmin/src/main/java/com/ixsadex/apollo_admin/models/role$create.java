/*
 * Builds a new role map from request data without storing it. apply-id supplies the id,
 * :created-at is set to now, and :permissions is passed through set via maybe-update-in.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn create [data]): a new role from request data: an id, :created-at now, :permissions as a set. */
public final class role$create extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models", "apply-id");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "now");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "maybe-update-in");
    public static final Object const__3 = RT.vector(RT.keyword(null, "permissions"));
    public static final Var const__4 = RT.var("clojure.core", "set");

    public Object invoke(Object data) {
        Object role = RT.assoc(((IFn) const__0.getRawRoot()).invoke(data), RT.keyword(null, "created-at"), ((IFn) const__1.getRawRoot()).invoke());
        // Example: :permissions ["read" "read" "write"] becomes #{"read" "write"}, the same form
        // deserialize gives stored roles.
        return ((IFn) const__2.getRawRoot()).invoke(role, const__3, const__4.getRawRoot());
    }
}
