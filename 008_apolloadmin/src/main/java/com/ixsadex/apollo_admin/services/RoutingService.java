package com.ixsadex.apollo_admin.services;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.RT;

import com.ixsadex.apollo_admin.proto.routing.Routing;

/**
 * (defrecord RoutingService [service-mappings handlers] Routing ...): the app's route table (rows as in
 * routing.local) and the handlers compile-routes made of it, in the same order.
 */
public final class RoutingService extends ServiceRecord implements Routing {
    public static final Keyword SERVICE_MAPPINGS = RT.keyword(null, "service-mappings");
    public static final Keyword HANDLERS = RT.keyword(null, "handlers");

    public RoutingService(IPersistentMap fields) {
        super(fields);
    }

    protected ServiceRecord withFields(IPersistentMap fields) {
        return new RoutingService(fields);
    }

    public Object get_service_mappings() {
        return valAt(SERVICE_MAPPINGS);
    }

    /** The request as the first matching route gives it (with :route-params and :service-map), or nil. */
    public Object identify(Object request) {
        for (ISeq s = RT.seq(valAt(HANDLERS)); s != null; s = s.next()) {
            Object identified = ((IFn) s.first()).invoke(request);
            if (identified != null) {
                return identified;
            }
        }
        return null;
    }
}
