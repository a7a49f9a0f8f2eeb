/*
 * Reads a stored init-meta record back: nil stays nil, and any other record is passed with the
 * path [:initialized-at] and read-instant-date to the helper maybe-update-in.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn deserialize [data]): the stored init meta with :initialized-at read back as a date. */
public final class sys$deserialize extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "maybe-update-in");
    public static final Object const__1 = RT.vector(RT.keyword(null, "initialized-at"));
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "read-instant-date");

    public Object invoke(Object data) {
        // A nil record returns at once, so the helper is never given a missing record, as before
        // setup has stored one.
        if (data == null) {
            return null;
        }
        return ((IFn) const__0.getRawRoot()).invoke(data, const__1, const__2.getRawRoot());
    }
}
