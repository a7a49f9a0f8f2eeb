/*
 * Checks input, narrowed by present-set, against the schema and returns input or throws. Errors go
 * through change-vals before being stored under :errors; the message holds their raw printed form.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn validate [schema input]): input when its present entries (h/present-set) match schema, so a blank
 * required value counts as missing; otherwise throws an ex-info {:type :validation-error :errors (change-vals (s/check ...))}.
 */
public final class models$validate extends AFunction {
    public static final Var const__0 = RT.var("schema.core", "check");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models", "change-vals");
    public static final Keyword const__2 = RT.keyword(null, "type");
    public static final Keyword const__3 = RT.keyword(null, "validation-error");
    public static final Keyword const__4 = RT.keyword(null, "errors");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "select-keys-pred");
    public static final Var const__6 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "present-set");

    public Object invoke(Object schema, Object input) {
        // Entries left out by present-set are checked as if absent, so a blank optional value
        // passes without its type being checked.
        Object errors = ((IFn) const__0.getRawRoot()).invoke(schema, ((IFn) const__5.getRawRoot()).invoke(input, ((IFn) const__6.getRawRoot()).invoke(input)));
        // s/check returns nil when the value matches, so any other result is a failure.
        if (errors != null) {
            throw new ExceptionInfo("Validation failed: " + RT.printString(errors),
                    (IPersistentMap) RT.map(const__2, const__3, const__4, ((IFn) const__1.getRawRoot()).invoke(errors)));
        }
        // The original input comes back, including entries that were filtered out before the
        // check.
        return input;
    }
}
