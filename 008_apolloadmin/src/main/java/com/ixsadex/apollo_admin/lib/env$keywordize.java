/*
 * Turns a variable or property name into a lower-case keyword, with underscores and dots changed
 * to dashes.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn- keywordize [s]): "FOO_BAR" or "foo.bar" gives :foo-bar. */
public final class env$keywordize extends AFunction {
    public static final Var const__0 = RT.var("clojure.string", "lower-case");
    public static final Var const__1 = RT.var("clojure.string", "replace");

    public Object invoke(Object s) {
        Object lower = ((IFn) const__0.getRawRoot()).invoke(s);
        // Both separators become dashes, so "JAVA_HOME" gives :java-home and "user.dir" gives
        // :user-dir; "A_B" and "a.b" both end up as :a-b.
        Object dashed = ((IFn) const__1.getRawRoot()).invoke(((IFn) const__1.getRawRoot()).invoke(lower, "_", "-"), ".", "-");
        return RT.keyword(null, (String) dashed);
    }
}
