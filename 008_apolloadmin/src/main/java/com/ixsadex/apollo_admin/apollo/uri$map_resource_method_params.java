/*
 * Rewrites a params map so that every key is a string, which is how the API service names its
 * params. Values are copied unchanged, and nil or empty input gives an empty map.
 */
package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.RT;

import clojure.lang.PersistentArrayMap;


import java.util.Map;


/** (defn map-resource-method-params [params]): request params keyed by string, as the API service names them. */
public final class uri$map_resource_method_params extends AFunction {
    public Object invoke(Object params) {
        Object out = PersistentArrayMap.EMPTY;
        for (ISeq s = RT.seq(params); s != null; s = s.next()) {
            Map.Entry e = (Map.Entry) s.first();
            // A keyword like :page-size becomes "page-size", and any other key goes through
            // String.valueOf, so 3 becomes "3". Because :a and "a" both become "a", whichever
            // comes later in the seq wins.
            Object k = e.getKey() instanceof Keyword ? ((Keyword) e.getKey()).getName() : String.valueOf(e.getKey());
            out = RT.assoc(out, k, e.getValue());
        }
        return out;
    }
}
