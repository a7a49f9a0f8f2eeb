/*
 * Exposes the UnboundID OR-filter factory as a variadic function; every argument must already be a
 * Filter, since each one is cast.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.RT;
import clojure.lang.RestFn;

import com.unboundid.ldap.sdk.Filter;

/** (defn or-filter [& vals]) */
public final class unboundid$or_filter extends RestFn {
    public Object doInvoke(Object vals) {
        return Filter.createORFilter((Filter[]) RT.seqToTypedArray(Filter.class, RT.seq(vals)));
    }

    public int getRequiredArity() {
        return 0;
    }
}
