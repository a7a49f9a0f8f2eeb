/*
 * Gathers every permission of the subject's user and of each of its roles into one vector, passing
 * each through update-user-permission-params with the user. is-authorized? then decides against
 * the resource, using the security manager.
 */
package com.ixsadex.apollo_admin.services.auth_realms;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.IPersistentCollection;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.PersistentVector;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn- authorized-native? [security-manager {:keys [user roles]} resource]): whether the permissions of the user
 * and of its roles (params filled in for the user) allow resource, a {:method :path} request.
 */
public final class native$authorized_native_QMARK_ extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "user");
    public static final Keyword const__1 = RT.keyword(null, "roles");
    public static final Keyword const__2 = RT.keyword(null, "permissions");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.services.auth-realms.native", "update-user-permission-params");
    public static final Var const__4 = RT.var("com.ixsadex.apollo-admin.lib.apollo.security", "is-authorized?");

    public Object invoke(Object security_manager, Object subject, Object resource) {
        Object user = RT.get(subject, const__0);
        Object perms = PersistentVector.EMPTY;
        // The user comes first, then each role; nil roles leave only the user. E.g. a user with 1
        // permission and roles with 2 and 0 give a vector of 3.
        Object sources = RT.cons(user, RT.seq(RT.get(subject, const__1)));
        for (ISeq s = RT.seq(sources); s != null; s = s.next()) {
            for (ISeq p = RT.seq(RT.get(s.first(), const__2)); p != null; p = p.next()) {
                // Every permission, even a role's, is updated with the user, not with the role.
                perms = RT.conj((IPersistentCollection) perms, ((IFn) const__3.getRawRoot()).invoke(user, p.first()));
            }
        }
        return ((IFn) const__4.getRawRoot()).invoke(security_manager, perms, resource);
    }
}
