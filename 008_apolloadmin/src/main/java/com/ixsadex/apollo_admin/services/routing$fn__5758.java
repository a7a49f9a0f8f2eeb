/*
 * Imports RoutingService into the current namespace, binds ->RoutingService to a two-argument
 * constructor and returns the class.
 */
package com.ixsadex.apollo_admin.services;

import clojure.lang.AFunction;
import clojure.lang.IPersistentMap;
import clojure.lang.Namespace;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defrecord RoutingService [service-mappings handlers] Routing ...): imports the record class and defines ->RoutingService. */
public final class routing$fn__5758 extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.services.routing", "->RoutingService");

    public Object invoke() {
        ((Namespace) RT.CURRENT_NS.deref()).importClass(RoutingService.class);
        const__0.bindRoot(new fn__5760());
        return RoutingService.class;
    }

    public static final class fn__5760 extends AFunction {
        public Object invoke(Object service_mappings, Object handlers) {
            // The record starts from a map of SERVICE_MAPPINGS and HANDLERS. routing/create passes
            // the row vector and the handler vector compiled from it, which line up index by
            // index.
            return new RoutingService((IPersistentMap) RT.map(RoutingService.SERVICE_MAPPINGS, service_mappings, RoutingService.HANDLERS, handlers));
        }
    }
}
