/*
 * Collects the "address:port" id of every instance of every registered service into one set.
 * Unlike load!, it keeps every version it finds, because each registered name is split and its
 * instances are fetched under exactly that name and version.
 */
package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import clojure.lang.IPersistentCollection;

import com.ixsadex.apollo.client.ServiceCache;
import com.ixsadex.apollo.common.Version;
import com.ixsadex.apollo.common.models.ResourceDescriptor;


import org.apache.curator.x.discovery.ServiceInstance;

/** (defn get-all-address-set [service-cache]): the ids (address:port) of every instance of every registered service. */
public final class uri$get_all_address_set extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.apollo.uri", "instance-id");

    public Object invoke(Object service_cache) {
        ServiceCache cache = (ServiceCache) service_cache;
        // A set is used, so two services or versions registered at the same address:port give a
        // single id.
        Object out = clojure.lang.PersistentHashSet.EMPTY;
        try {
            for (String registered : cache.getServiceNames()) {
                Version.ServiceNameAndVersion nv = Version.unjoinServiceNameAndVersion(registered);
                for (ServiceInstance<ResourceDescriptor> i : cache.getServiceInstances(nv.getName(), nv.getVersion())) {
                    // conj on the persistent set returns a new set, and out is reassigned to it
                    // each time.
                    out = RT.conj((IPersistentCollection) out, ((IFn) const__0.getRawRoot()).invoke(i));
                }
            }
        } catch (Exception e) {
            // Checked exceptions from the cache are rethrown unwrapped, and the partly built set
            // is discarded.
            throw Util.sneakyThrow(e);
        }
        return out;
    }
}
