/*
 * Reads a stored record's :created-at and then :updated-at through read-instant-date, using the
 * maybe-update-in helper once per key.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn deserialize [record]): a stored record with its :created-at and :updated-at read back as dates. */
public final class models$deserialize extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "maybe-update-in");
    public static final Object const__1 = RT.vector(RT.keyword(null, "created-at"));
    public static final Object const__2 = RT.vector(RT.keyword(null, "updated-at"));
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "read-instant-date");

    public Object invoke(Object record) {
        // A nil record returns nil without calling the helper.
        if (record == null) {
            return null;
        }
        IFn maybe_update_in = (IFn) const__0.getRawRoot();
        // The second update works on this result, so both conversions end up in the returned
        // record.
        Object r = maybe_update_in.invoke(record, const__1, const__3.getRawRoot());
        return maybe_update_in.invoke(r, const__2, const__3.getRawRoot());
    }
}
