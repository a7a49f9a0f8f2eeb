/*
 * Checks a username and password against one realm through the security service's authenticate.
 */
package com.ixsadex.apollo_admin.middleware.authc;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;


/** (defn- authenticate-user [{:keys [security]} realm-id username password]): the auth data of the user, or nil. */
public final class basic$authenticate_user extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "security");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.proto.security", "authenticate");
    public static final Keyword const__2 = RT.keyword(null, "username");
    public static final Keyword const__3 = RT.keyword(null, "password");

    public Object invoke(Object p__6900, Object realm_id, Object username, Object password) {
        // The context's :security is the service passed on; the realm id is the string the basic
        // handler derived, such as "native".
        Object security = RT.get(p__6900, const__0);
        // The credentials go as {:username :password}; the result is returned as it is, and the
        // basic handler treats nil as bad credentials.
        return ((IFn) const__1.getRawRoot()).invoke(security, realm_id, RT.map(const__2, username, const__3, password));
    }
}
