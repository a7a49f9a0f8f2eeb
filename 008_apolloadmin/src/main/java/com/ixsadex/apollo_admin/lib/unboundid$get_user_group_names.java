/*
 * Searches the whole subtree under a base for groups that match a filter, and gathers one
 * attribute's values from each into a vector.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.RT;
import clojure.lang.Var;

import com.unboundid.ldap.sdk.Entry;

/**
 * (defn get-user-group-names [conn group-search-base group-filter group-attr]): the group-attr
 * values (e.g. cn) of the groups under group-search-base that match group-filter.
 */
public final class unboundid$get_user_group_names extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "search");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "search-sub-scope");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "get-search-entries");

    public Object invoke(Object conn, Object group_search_base, Object group_filter, Object group_attr) {
        // group_attr is passed to search as its last argument, and the same name is used below to
        // read the values back.
        Object result = ((IFn) const__0.getRawRoot()).invoke(conn, group_search_base, const__1.getRawRoot(), group_filter, group_attr);
        Object names = clojure.lang.PersistentVector.EMPTY;
        // Entries come from get-search-entries; when no group matches, the result is [].
        for (ISeq s = RT.seq(((IFn) const__2.getRawRoot()).invoke(result)); s != null; s = s.next()) {
            // getAttributeValues returns null when an entry lacks the attribute, so such entries
            // add nothing.
            String[] values = ((Entry) s.first()).getAttributeValues((String) group_attr);
            if (values != null) {
                // A multi-valued attribute adds every value in order, and duplicates across groups
                // are kept. For example, two groups whose cn is admins and dev give ["admins"
                // "dev"].
                for (String v : values) {
                    names = RT.conj((clojure.lang.IPersistentCollection) names, v);
                }
            }
        }
        return names;
    }
}
