package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.Symbol;

/** (defmethod change-vals :symbol [s] (name s)): e.g. missing-required-key, disallowed-key. */
public final class models$fn__2817 extends AFunction {
    public Object invoke(Object s) {
        return ((Symbol) s).getName();
    }
}
