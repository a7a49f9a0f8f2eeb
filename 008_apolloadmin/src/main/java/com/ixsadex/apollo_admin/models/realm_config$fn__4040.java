package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IPersistentMap;
import clojure.lang.RT;

/** (defmethod create :default [data]): refuses a realm type that type-mapping does not know. */
public final class realm_config$fn__4040 extends AFunction {
    public Object invoke(Object data) {
        throw new ExceptionInfo("Unknown realm type", (IPersistentMap) RT.map(RT.keyword(null, "type"), RT.keyword(null, "validation-error"),
                RT.keyword(null, "errors"), RT.map(RT.keyword(null, "realm-type"), "unknown")));
    }
}
