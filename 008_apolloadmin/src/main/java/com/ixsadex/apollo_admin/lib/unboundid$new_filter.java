/*
 * Parses LDAP filter syntax into a Filter object.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.Util;

import com.unboundid.ldap.sdk.Filter;

/** (defn new-filter [str]): parses an LDAP filter string. */
public final class unboundid$new_filter extends AFunction {
    public Object invoke(Object str) {
        try {
            // A malformed string throws LDAPException without wrapping. Values inside the string
            // are read as filter syntax, so encodef can escape them beforehand.
            return Filter.create((String) str);
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
    }
}
