/*
 * Builds a path by putting "/" before each value, so ("user" 42) gives "/user/42" and no values
 * give "/".
 */
package com.ixsadex.apollo_admin.services;

import clojure.lang.ISeq;
import clojure.lang.RT;
import clojure.lang.RestFn;

/** (defn- mkpath [& vals]): "/" followed by vals joined with "/". */
public final class zk_db$mkpath extends RestFn {
    public Object doInvoke(Object vals) {
        StringBuilder path = new StringBuilder();
        for (ISeq s = RT.seq(vals); s != null; s = s.next()) {
            path.append('/').append(s.first());
        }
        // An empty builder means no values were passed, and the root path is returned instead of
        // "".
        return path.length() == 0 ? "/" : path.toString();
    }

    public int getRequiredArity() {
        return 0;
    }
}
