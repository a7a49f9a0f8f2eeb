/*
 * Goes through the services in service-data in map order. It stops at the first one that has an
 * instance and a uri without placeholders, sends a GET to that uri plus /_status, and answers true
 * only on status 200. An exception from that request gives false, and so does a map with no usable
 * service.
 */
package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import clojure.lang.PersistentArrayMap;


/** (defn ping [service-data]): true when an instance of the API service answers a status request within ping-timeout ms. */
public final class request$ping extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.apollo.request", "mk-request");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.apollo.request", "ping-timeout");

    public Object invoke(Object service_data) {
        for (ISeq s = RT.seq(service_data); s != null; s = s.next()) {
            Object service = ((java.util.Map.Entry) s.first()).getValue();
            Object instance = RT.first(RT.get(service, RT.keyword(null, "instances")));
            Object uri = RT.get(service, RT.keyword(null, "uri"));
            // A uri containing "{" needs path params, so that service is skipped.
            if (instance == null || uri == null || String.valueOf(uri).contains("{")) {
                continue;
            }
            String url = "http://" + RT.get(instance, RT.keyword(null, "address")) + ":" + RT.get(instance, RT.keyword(null, "port")) + uri + "/_status";
            try {
                // ping-timeout is passed as the socket timeout, which mk-request also uses as the
                // connect timeout.
                Object r = ((IFn) const__0.getRawRoot()).invoke(RT.keyword(null, "get"), url, null, null, PersistentArrayMap.EMPTY, null,
                        RT.map(RT.keyword(null, "socket-timeout"), const__1.getRawRoot()));
                // Returns after the first service it tries; a failure there does not lead on to
                // the next service.
                return Util.equiv(200, RT.get(r, RT.keyword(null, "status"))) ? Boolean.TRUE : Boolean.FALSE;
            } catch (Exception e) {
                return Boolean.FALSE;
            }
        }
        return Boolean.FALSE;
    }
}
