package com.ixsadex.apollo_admin.controllers;

import clojure.lang.AFunction;
import clojure.lang.RT;


/** (defn delete [context request]): logs out: 204 and the session is dropped. */
public final class session$delete extends AFunction {
    public Object invoke(Object context, Object request) {
        return RT.map(RT.keyword(null, "status"), 204, RT.keyword(null, "session"), null);
    }
}
