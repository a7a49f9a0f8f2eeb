package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;




import org.apache.curator.x.discovery.ServiceInstance;

/** (defn- get-service-base-url [instance]): the $protocol://$address:$port/ portion of the service instance. */
public final class uri$get_service_base_url extends AFunction {
    public Object invoke(Object instance) {
        ServiceInstance i = (ServiceInstance) instance;
        String scheme = i.getSslPort() != null ? "https" : "http";
        int port = i.getSslPort() != null ? i.getSslPort() : i.getPort();
        // The trailing slash is the reason the URI builder strips a leading slash from the method
        // path before joining the two.
        return scheme + "://" + i.getAddress() + ":" + port + "/";
    }
}
