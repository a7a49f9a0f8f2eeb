package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.RT;

import com.unboundid.ldap.sdk.SearchResult;

/** (defn get-search-entries [search-result]): the entries of a search result as a seq. */
public final class unboundid$get_search_entries extends AFunction {
    public Object invoke(Object search_result) {
        return RT.seq(((SearchResult) search_result).getSearchEntries());
    }
}
