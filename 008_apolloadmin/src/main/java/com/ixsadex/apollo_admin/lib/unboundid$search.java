/*
 * Runs a synchronous LDAP search on a connection and returns the SearchResult, with any trailing
 * arguments taken as the names of the attributes to return.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.RestFn;
import clojure.lang.Util;
import clojure.lang.Var;

import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchScope;

/** (defn search [conn search-dn scope filter & attrs]): the SearchResult; filter is a Filter or a filter string. */
public final class unboundid$search extends RestFn {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "new-filter");

    public Object doInvoke(Object conn, Object search_dn, Object scope, Object filter, Object attrs) {
        // A Filter is used as is; any other value, such as a filter string, is passed to
        // new-filter, looked up through its var on every call.
        Object f = (filter instanceof Filter) ? filter : ((IFn) const__0.getRawRoot()).invoke(filter);
        try {
            return ((LDAPConnection) conn).search((String) search_dn, (SearchScope) scope, (Filter) f,
                    (String[]) RT.seqToTypedArray(String.class, RT.seq(attrs)));
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
    }

    public int getRequiredArity() {
        return 4;
    }
}
