package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;
import clojure.lang.RT;

import clojure.lang.PersistentArrayMap;


import java.util.regex.Pattern;

import org.apache.curator.x.discovery.UriSpec;

/** (defn- parse-variable-for-clout [v]): converts a UriSpec variable like "id: [0-9]+" into a clout compatible form: [":id" {:id #"[0-9]+"}]. */
public final class uri$parse_variable_for_clout extends AFunction {
    public Object invoke(Object v) {
        String s = (String) v;
        int colon = s.indexOf(':');
        if (colon < 0) {
            return RT.vector(":" + s.trim(), PersistentArrayMap.EMPTY);
        }
        String name = s.substring(0, colon).trim();
        return RT.vector(":" + name, RT.map(RT.keyword(null, name), Pattern.compile(s.substring(colon + 1).trim())));
    }
}
