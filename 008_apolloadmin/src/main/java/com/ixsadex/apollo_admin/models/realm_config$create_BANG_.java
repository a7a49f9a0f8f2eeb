/*
 * Builds a config from data, validates it for the :create case, rejects a taken name and inserts
 * it. The order matters: the name is read from the built config, and the uniqueness lookup runs
 * only once validation has passed.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn create! [db data]): builds the config for its realm type, validates it, refuses a taken name, stores it. */
public final class realm_config$create_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "create");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "validate");
    public static final Keyword const__2 = RT.keyword(null, "create");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "find-by-name");
    public static final Keyword const__4 = RT.keyword(null, "name");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.proto.db", "insert!");
    public static final Var const__6 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "deserialize");

    public Object invoke(Object db, Object data) {
        Object config = ((IFn) const__0.getRawRoot()).invoke(data);
        ((IFn) const__1.getRawRoot()).invoke(const__2, config);
        // find-by-name ignores :enabled, so a disabled config named "main" still blocks a new
        // "main".
        if (((IFn) const__3.getRawRoot()).invoke(db, RT.get(config, const__4)) != null) {
            // The error data has the same :type :validation-error and :errors shape as
            // models/validate, with {:name "already-exists"} as errors.
            throw new ExceptionInfo("Realm name already exists", (IPersistentMap) RT.map(RT.keyword(null, "type"), RT.keyword(null, "validation-error"),
                    RT.keyword(null, "errors"), RT.map(const__4, "already-exists")));
        }
        // The return is insert!'s result deserialized.
        return ((IFn) const__6.getRawRoot()).invoke(((IFn) const__5.getRawRoot()).invoke(db, "realm-configs", config));
    }
}
