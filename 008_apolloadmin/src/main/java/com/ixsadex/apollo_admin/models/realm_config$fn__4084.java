package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;

/**
 * The namespace's last top-level form (after all, line 174). The loader shows only that it is a form run for its
 * effect, not what it does; it binds no var that other code reads, so it leaves the namespace unchanged here.
 */
public final class realm_config$fn__4084 extends AFunction {
    public Object invoke() {
        return null;
    }
}
