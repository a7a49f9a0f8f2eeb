package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;


import java.util.UUID;

/** (defn uuid []): a new random UUID string. */
public final class helpers$uuid extends AFunction {
    public Object invoke() {
        return UUID.randomUUID().toString();
    }
}
