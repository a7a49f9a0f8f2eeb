package com.ixsadex.apollo_admin.services.routing;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.IPersistentCollection;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.PersistentVector;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn generate-auth-permissions [{:keys [user roles]}]): the permissions of the user and its roles (params filled
 * in for the user), serialized as lib.apollo.security does, for the API service to check the caller against.
 */
public final class apollo$generate_auth_permissions extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "user");
    public static final Keyword const__1 = RT.keyword(null, "roles");
    public static final Keyword const__2 = RT.keyword(null, "permissions");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.services.auth-realms.native", "update-user-permission-params");
    public static final Var const__4 = RT.var("com.ixsadex.apollo-admin.lib.apollo.security", "serialize-permissions");

    public Object invoke(Object auth) {
        Object user = RT.get(auth, const__0);
        Object perms = PersistentVector.EMPTY;
        for (ISeq s = RT.seq(RT.cons(user, RT.seq(RT.get(auth, const__1)))); s != null; s = s.next()) {
            for (ISeq p = RT.seq(RT.get(s.first(), const__2)); p != null; p = p.next()) {
                perms = RT.conj((IPersistentCollection) perms, ((IFn) const__3.getRawRoot()).invoke(user, p.first()));
            }
        }
        return ((IFn) const__4.getRawRoot()).invoke(perms);
    }
}
