/*
 * Combines any number of Filter objects into one AND filter.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.RT;
import clojure.lang.RestFn;

import com.unboundid.ldap.sdk.Filter;

/** (defn and-filter [& vals]) */
public final class unboundid$and_filter extends RestFn {
    public Object doInvoke(Object vals) {
        // Every argument must be a Filter; with no arguments, the result is an AND with no
        // components.
        return Filter.createANDFilter((Filter[]) RT.seqToTypedArray(Filter.class, RT.seq(vals)));
    }

    public int getRequiredArity() {
        return 0;
    }
}
