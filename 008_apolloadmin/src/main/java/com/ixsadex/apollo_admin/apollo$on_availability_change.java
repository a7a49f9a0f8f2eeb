package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;


import com.ixsadex.apollo.client.ServiceCache;
import com.ixsadex.apollo.common.models.ResourceDescriptor;


import org.apache.curator.x.discovery.ServiceInstance;

/**
 * (defn on-availability-change [service-cache available-fn unavailable-fn]): calls
 * (available-fn instance) when an instance of a service appears and (unavailable-fn name version)
 * when a service has none left.
 */
public final class apollo$on_availability_change extends AFunction {
    public Object invoke(Object service_cache, final Object available_fn, final Object unavailable_fn) {
        ((ServiceCache) service_cache).onServiceAvailabilityChange(new ServiceCache.ServiceAvailableCallback() {
            public void available(ServiceInstance<ResourceDescriptor> instance) {
                ((IFn) available_fn).invoke(instance);
            }
        }, new ServiceCache.ServiceUnavailableCallback() {
            public void unavailable(String name, String version) {
                ((IFn) unavailable_fn).invoke(name, version);
            }
        });
        return service_cache;
    }
}
