package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;




import org.apache.curator.x.discovery.ServiceInstance;

/** (defn- instance-id [instance]): for now, address:port is the instance's id. */
public final class uri$instance_id extends AFunction {
    public Object invoke(Object instance) {
        ServiceInstance i = (ServiceInstance) instance;
        return i.getAddress() + ":" + i.getPort();
    }
}
