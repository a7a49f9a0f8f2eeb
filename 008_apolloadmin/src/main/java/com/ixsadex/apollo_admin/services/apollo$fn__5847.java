/*
 * Runs the record definition step: imports ApolloService into the current namespace, binds
 * ->ApolloService to a positional constructor, and returns the class.
 */
package com.ixsadex.apollo_admin.services;

import clojure.lang.AFunction;
import clojure.lang.IPersistentMap;
import clojure.lang.Namespace;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defrecord ApolloService [client service-cache service-data] Apollo ...): imports the record class and defines ->ApolloService. */
public final class apollo$fn__5847 extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.services.apollo", "->ApolloService");

    public Object invoke() {
        ((Namespace) RT.CURRENT_NS.deref()).importClass(ApolloService.class);
        // bindRoot replaces any earlier root, so reloading rebinds the factory to a fresh
        // function.
        const__0.bindRoot(new fn__5849());
        return ApolloService.class;
    }

    public static final class fn__5849 extends AFunction {
        public Object invoke(Object client, Object service_cache, Object service_data) {
            // Arguments map to fields by position, so callers must pass the client, the cache and
            // the data in that order.
            return new ApolloService((IPersistentMap) RT.map(ApolloService.CLIENT, client, ApolloService.SERVICE_CACHE, service_cache,
                    ApolloService.SERVICE_DATA, service_data));
        }
    }
}
