/*
 * Builds the expansion from plain lists: both function names are the name's string with a prefix,
 * and the body forms are copied into each function, so they run on every call of either one.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.RT;
import clojure.lang.RestFn;
import clojure.lang.Symbol;
import clojure.lang.Var;

/**
 * (defmacro deffetcher [name arg-binding & find-body]):
 *   (do (defn get-by-<name> arg-binding (or (do find-body...) (throw (ex-info "Record not found" {:type :db/record-not-found}))))
 *       (defn find-by-<name> arg-binding find-body...))
 */
public final class models$deffetcher extends RestFn {
    public static final Var const__0 = RT.var("clojure.core", "concat");

    public Object doInvoke(Object _AMPERSAND_form, Object _AMPERSAND_env, Object name, Object arg_binding, Object find_body) {
        String n = ((Symbol) name).getName();
        Object body = RT.cons(Symbol.intern("do"), find_body);
        // The thrown data also carries :fetcher, the name as a string.
        Object not_found = RT.list(Symbol.intern("throw"), RT.list(Symbol.intern("clojure.core", "ex-info"), "Record not found",
                RT.map(RT.keyword(null, "type"), RT.keyword("db", "record-not-found"), RT.keyword(null, "fetcher"), n)));
        Object getter = RT.list(Symbol.intern("clojure.core", "defn"), Symbol.intern("get-by-" + n), arg_binding,
                RT.list(Symbol.intern("clojure.core", "or"), body, not_found));
        Object finder = RT.cons(Symbol.intern("clojure.core", "defn"), RT.cons(Symbol.intern("find-by-" + n), RT.cons(arg_binding, find_body)));
        return RT.list(Symbol.intern("do"), getter, finder);
    }

    /**
     * Four counts the implicit &form and &env plus name and arg-binding; any later forms arrive as
     * find_body, which is null when none are given, so get-by- would always throw.
     */
    public int getRequiredArity() {
        return 4;
    }
}
