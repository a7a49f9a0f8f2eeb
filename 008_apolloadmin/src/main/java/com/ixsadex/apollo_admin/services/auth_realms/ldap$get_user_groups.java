/*
 * Builds a group search filter from the username and hands it, with the base DN and the name
 * attribute, to lib.unboundid.
 */
package com.ixsadex.apollo_admin.services.auth_realms;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.PersistentVector;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn get-user-groups [conn config username]): the names of the user's groups, found with the config's
 * [:groups :search] (base-dn, filter-template with the username, group-name-attribute); [] without a group search.
 */
public final class ldap$get_user_groups extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "groups");
    public static final Keyword const__1 = RT.keyword(null, "search");
    public static final Keyword const__2 = RT.keyword(null, "base-dn");
    public static final Keyword const__3 = RT.keyword(null, "filter-template");
    public static final Keyword const__4 = RT.keyword(null, "group-name-attribute");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "get-user-group-names");
    public static final Var const__6 = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "encodef");

    public Object invoke(Object conn, Object config, Object username) {
        Object search = RT.get(RT.get(config, const__0), const__1);
        // Without [:groups :search], no LDAP call is made and the empty vector gives LdapRealm's
        // role mapping nothing to match, so only config and user roles remain.
        if (search == null) {
            return PersistentVector.EMPTY;
        }
        // The filter is whatever encodef makes of filter-template and the username.
        Object filter = ((IFn) const__6.getRawRoot()).invoke(RT.get(search, const__3), username);
        // Whatever get-user-group-names returns is passed back unchanged.
        return ((IFn) const__5.getRawRoot()).invoke(conn, RT.get(search, const__2), filter, RT.get(search, const__4));
    }
}
