package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;


/** (defn find-entry-by-attr-val [conn base-dn filter]): the one entry under base-dn (whole subtree) matching filter, or nil. */
public final class unboundid$find_entry_by_attr_val extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "search-one");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "search-sub-scope");

    public Object invoke(Object conn, Object base_dn, Object filter) {
        return ((IFn) const__0.getRawRoot()).invoke(conn, base_dn, const__1.getRawRoot(), filter);
    }
}
