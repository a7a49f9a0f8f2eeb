/*
 * Turns data into a JSON string with cheshire and returns that string's UTF-8 bytes, the encoding
 * deserialize decodes.
 */
package com.ixsadex.apollo_admin.services;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

import java.nio.charset.StandardCharsets;

/** (defn- serialize [data]): data as UTF-8 JSON bytes. */
public final class zk_db$serialize extends AFunction {
    public static final Var const__0 = RT.var("cheshire.core", "generate-string");

    public Object invoke(Object data) {
        // The cast takes generate-string's result to be a String.
        return ((String) ((IFn) const__0.getRawRoot()).invoke(data)).getBytes(StandardCharsets.UTF_8);
    }
}
