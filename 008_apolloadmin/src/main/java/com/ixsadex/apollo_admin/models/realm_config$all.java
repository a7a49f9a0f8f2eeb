/*
 * Fetches every realm config by querying "realm-configs" with an empty condition map and
 * deserializes each record into a vector.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn all [db]): every "realm-configs" record, deserialized. */
public final class realm_config$all extends AFunction {
    public static final Var const__0 = RT.var("clojure.core", "mapv");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "deserialize");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.proto.db", "query");

    public Object invoke(Object db) {
        // mapv realizes the whole result at once; an empty result gives [].
        return ((IFn) const__0.getRawRoot()).invoke(const__1.getRawRoot(), ((IFn) const__2.getRawRoot()).invoke(db, "realm-configs", RT.map(), null));
    }
}
