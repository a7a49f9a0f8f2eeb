/*
 * Builds a SearchRequest without sending it to any server; a Filter is used directly and any other
 * filter value goes through new-filter, as in search.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchScope;

/** (defn search-request [search-dn scope filter attrs]) */
public final class unboundid$search_request extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "new-filter");

    /**
     * Unlike search, attrs is a fixed fourth argument holding a seq or collection of attribute
     * names, not rest arguments.
     */
    public Object invoke(Object search_dn, Object scope, Object filter, Object attrs) {
        Object f = (filter instanceof Filter) ? filter : ((IFn) const__0.getRawRoot()).invoke(filter);
        return new SearchRequest((String) search_dn, (SearchScope) scope, (Filter) f,
                (String[]) RT.seqToTypedArray(String.class, RT.seq(attrs)));
    }
}
