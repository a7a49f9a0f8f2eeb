package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;

/** (defmethod change-vals :default [x] x) */
public final class models$fn__2828 extends AFunction {
    public Object invoke(Object x) {
        return x;
    }
}
