/*
 * Looks up one entry through find-entry-by-attr-val and returns only its DN string.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.RestFn;
import clojure.lang.Var;

import com.unboundid.ldap.sdk.Entry;

/** (defn find-dn-by-attr-val [& args]): the DN of find-entry-by-attr-val's entry, or nil. */
public final class unboundid$find_dn_by_attr_val extends RestFn {
    public static final Var const__0 = RT.var("clojure.core", "apply");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "find-entry-by-attr-val");

    public Object doInvoke(Object args) {
        // All arguments are passed on unchanged, so find-entry-by-attr-val checks their count; it
        // takes conn, base-dn and filter.
        Object entry = ((IFn) const__0.getRawRoot()).invoke(const__1.getRawRoot(), args);
        // When nothing matches, the result is nil rather than an exception.
        return entry == null ? null : ((Entry) entry).getDN();
    }

    public int getRequiredArity() {
        return 0;
    }
}
