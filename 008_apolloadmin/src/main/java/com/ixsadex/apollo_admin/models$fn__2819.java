/*
 * Converts one schema validation error into a string: validation-error-explain turns it into an
 * explanation form and pr-str prints that form.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defmethod change-vals :error [e] (pr-str (utils/validation-error-explain e))): e.g. "(not (integer? \"x\"))". */
public final class models$fn__2819 extends AFunction {
    public static final Var const__0 = RT.var("clojure.core", "pr-str");
    public static final Var const__1 = RT.var("schema.utils", "validation-error-explain");

    public Object invoke(Object e) {
        // pr-str keeps strings inside the form quoted, as with "x" in the example.
        return ((IFn) const__0.getRawRoot()).invoke(((IFn) const__1.getRawRoot()).invoke(e));
    }
}
