/*
 * Walks the cache's instances for one service name and version, and returns the first one whose
 * instance-id equals host_port, or nil when none does. This lets a request go to one chosen node
 * instead of one the cache picks.
 */
package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;


import com.ixsadex.apollo.client.ServiceCache;
import com.ixsadex.apollo.common.models.ResourceDescriptor;


import org.apache.curator.x.discovery.ServiceInstance;

/** (defn- find-instance-by-id [^ServiceCache service-cache service version host-port]): the instance of service at host-port, or nil. */
public final class uri$find_instance_by_id extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.apollo.uri", "instance-id");

    public Object invoke(Object service_cache, Object service, Object version, Object host_port) {
        try {
            // The name and version are cast to String, so any other type throws
            // ClassCastException. The comparison uses equiv on strings, so host_port must be
            // exactly "address:port", for example "host:8080".
            for (ServiceInstance<ResourceDescriptor> i : ((ServiceCache) service_cache).getServiceInstances((String) service, (String) version)) {
                if (Util.equiv(host_port, ((IFn) const__0.getRawRoot()).invoke(i))) {
                    return i;
                }
            }
        } catch (Exception e) {
            // Checked exceptions from the cache escape unwrapped, without a throws clause.
            throw Util.sneakyThrow(e);
        }
        return null;
    }
}
