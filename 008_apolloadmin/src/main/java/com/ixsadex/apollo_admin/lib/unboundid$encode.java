package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;

import com.unboundid.ldap.sdk.Filter;

/** (defn encode [val]): val escaped for use inside a filter string. */
public final class unboundid$encode extends AFunction {
    public Object invoke(Object val) {
        return Filter.encodeValue(String.valueOf(val));
    }
}
