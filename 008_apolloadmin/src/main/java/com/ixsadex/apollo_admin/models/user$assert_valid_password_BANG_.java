package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IPersistentMap;
import clojure.lang.RT;

/**
 * (defn assert-valid-password! [value]): throws ex-info {:type :validation-error :errors {:password ...}} unless
 * value is a string of at least 8 characters that is not all whitespace.
 */
public final class user$assert_valid_password_BANG_ extends AFunction {
    public static final Object const__0 = 8L;

    public Object invoke(Object value) {
        String problem = null;
        if (!(value instanceof String) || ((String) value).trim().isEmpty()) {
            problem = "missing-required-key";
        } else if (((String) value).length() < ((Long) const__0).intValue()) {
            problem = "too-short (min " + const__0 + ")";
        }
        if (problem != null) {
            throw new ExceptionInfo("Invalid password", (IPersistentMap) RT.map(RT.keyword(null, "type"), RT.keyword(null, "validation-error"),
                    RT.keyword(null, "errors"), RT.map(RT.keyword(null, "password"), problem)));
        }
        return null;
    }
}
