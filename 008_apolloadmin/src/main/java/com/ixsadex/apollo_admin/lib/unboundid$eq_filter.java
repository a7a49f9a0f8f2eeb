package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;

import com.unboundid.ldap.sdk.Filter;

/** (defn eq-filter [attr val]): (attr=val), val escaped. */
public final class unboundid$eq_filter extends AFunction {
    public Object invoke(Object attr, Object val) {
        return Filter.createEqualityFilter((String) attr, (String) val);
    }
}
