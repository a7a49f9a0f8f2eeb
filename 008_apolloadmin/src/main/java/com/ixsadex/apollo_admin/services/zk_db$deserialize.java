package com.ixsadex.apollo_admin.services;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

import java.nio.charset.StandardCharsets;

/** (defn- deserialize [bytes]): the JSON in bytes as a map with keyword keys; nil for no or empty bytes. */
public final class zk_db$deserialize extends AFunction {
    public static final Var const__0 = RT.var("cheshire.core", "parse-string");

    public Object invoke(Object bytes) {
        if (bytes == null || ((byte[]) bytes).length == 0) {
            return null;
        }
        return ((IFn) const__0.getRawRoot()).invoke(new String((byte[]) bytes, StandardCharsets.UTF_8), Boolean.TRUE);
    }
}
