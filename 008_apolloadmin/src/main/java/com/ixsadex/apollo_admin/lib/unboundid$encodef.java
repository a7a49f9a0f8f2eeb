/*
 * Fills a format template with values escaped for LDAP filters, so special characters in the
 * values stay literal.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.RestFn;
import clojure.lang.Var;


/** (defn encodef [tpl & vals]): (format tpl ...) with each val escaped by encode. */
public final class unboundid$encodef extends RestFn {
    public static final Var const__0 = RT.var("clojure.core", "apply");
    public static final Var const__1 = RT.var("clojure.core", "format");
    public static final Var const__2 = RT.var("clojure.core", "map");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "encode");

    public Object doInvoke(Object tpl, Object vals) {
        // Only vals are escaped, never tpl; format realises the lazy map. If there are fewer vals
        // than % directives, format throws MissingFormatArgumentException. For "(uid=%s)" with
        // "a*b", the * is escaped rather than acting as a wildcard.
        return ((IFn) const__0.getRawRoot()).invoke(const__1.getRawRoot(), tpl,
                ((IFn) const__2.getRawRoot()).invoke(const__3.getRawRoot(), vals));
    }

    public int getRequiredArity() {
        return 1;
    }
}
