/*
 * Registers the namespace symbol as loaded: deref of the *loaded-libs* var yields the ref it
 * holds, and commute applies conj with that symbol to the ref.
 */
package com.ixsadex.apollo_admin.proto;

import clojure.lang.AFn;
import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

/** (dosync (commute @#'*loaded-libs* conj 'com.ixsadex.apollo-admin.proto.apollo)) */
public final class apollo$fn__3339 extends AFunction {
    public static final Var const__0 = (Var) RT.var("clojure.core", "commute");
    public static final Var const__1 = (Var) RT.var("clojure.core", "deref");
    public static final Var const__2 = (Var) RT.var("clojure.core", "*loaded-libs*");
    public static final Var const__3 = (Var) RT.var("clojure.core", "conj");
    public static final AFn const__4 = (AFn) Symbol.intern(null, "com.ixsadex.apollo-admin.proto.apollo");

    public Object invoke() {
        // Because *loaded-libs* holds a set, conj ignores a symbol already there, so running this
        // again after a reload leaves a single entry.
        return ((IFn) const__0.getRawRoot()).invoke(((IFn) const__1.getRawRoot()).invoke(const__2), const__3.getRawRoot(), const__4);
    }
}
