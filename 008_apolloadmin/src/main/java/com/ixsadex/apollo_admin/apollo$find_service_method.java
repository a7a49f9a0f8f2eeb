/*
 * Walks the method maps in order and returns the first whose service name, method name and verb
 * all match. Names given as keywords are reduced to their plain names so they can equal the
 * strings stored in the maps.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Util;





/** (defn find-service-method [service-methods-seq service-name service-method request-method]): the method of that service with that name and verb, or nil. */
public final class apollo$find_service_method extends AFunction {
    public Object invoke(Object service_methods_seq, Object service_name, Object service_method, Object request_method) {
        // A keyword verb such as :get becomes "GET", and the comparison below ignores case anyway.
        String verb = (request_method instanceof Keyword ? ((Keyword) request_method).getName() : String.valueOf(request_method)).toUpperCase();
        for (ISeq s = RT.seq(service_methods_seq); s != null; s = s.next()) {
            Object m = s.first();
            if (Util.equiv(name(service_name), RT.get(m, RT.keyword(null, "service-name"))) && Util.equiv(name(service_method), RT.get(m, RT.keyword(null, "name")))
                    && verb.equalsIgnoreCase(String.valueOf(RT.get(m, RT.keyword(null, "verb"))))) {
                return m;
            }
        }
        // nil when the seq is empty or nothing matches.
        return null;
    }

    /**
     * Reduces a keyword to its name without namespace, so :search becomes "search"; any other
     * value passes through unchanged.
     */
    static Object name(Object x) {
        return x instanceof Keyword ? ((Keyword) x).getName() : x;
    }
}
