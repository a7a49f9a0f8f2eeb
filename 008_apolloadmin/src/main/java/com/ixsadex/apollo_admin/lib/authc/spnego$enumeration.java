package com.ixsadex.apollo_admin.lib.authc;

import clojure.lang.AFunction;
import clojure.lang.ISeq;
import clojure.lang.RT;


import java.util.Collections;




/** (defn- enumeration [coll]): a java.util.Enumeration over coll (nil gives an empty one). */
public final class spnego$enumeration extends AFunction {
    public Object invoke(Object coll) {
        java.util.List<Object> items = new java.util.ArrayList<Object>();
        for (ISeq s = RT.seq(coll); s != null; s = s.next()) {
            items.add(s.first());
        }
        return Collections.enumeration(items);
    }
}
