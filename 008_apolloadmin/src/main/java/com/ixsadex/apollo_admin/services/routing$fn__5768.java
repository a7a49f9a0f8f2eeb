package com.ixsadex.apollo_admin.services;

import clojure.lang.AFunction;
import clojure.lang.IPersistentMap;
import clojure.lang.IPersistentVector;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

/**
 * (let [...] (defn- prefix-route [base-path row] ...)): a hidden def; prefix-route gives the row with base-path put
 * in front of its route's path, e.g. ["/users/:id"] under "/api" is ["/api/users/:id"].
 */
public final class routing$fn__5768 extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.services.routing", "prefix-route");

    public Object invoke() {
        const__0.setMeta((IPersistentMap) RT.map(RT.keyword(null, "file"), "com/ixsadex/apollo_admin/services/routing.clj", RT.keyword(null, "line"), 74,
                RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), RT.list(RT.vector(Symbol.intern("base-path"), Symbol.intern("row")))));
        const__0.bindRoot(new fn__5770());
        return const__0;
    }

    public static final class fn__5770 extends AFunction {
        public static final Keyword const__0 = RT.keyword(null, "route");

        public Object invoke(Object base_path, Object row) {
            IPersistentVector route = (IPersistentVector) RT.get(row, const__0);
            return RT.assoc(row, const__0, route.assocN(0, String.valueOf(base_path) + route.nth(0)));
        }
    }
}
