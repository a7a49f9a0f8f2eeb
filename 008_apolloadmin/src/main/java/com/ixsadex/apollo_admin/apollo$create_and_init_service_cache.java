package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.Util;


import com.ixsadex.apollo.client.ServiceCache;


import org.apache.curator.framework.CuratorFramework;

/** (defn create-and-init-service-cache [zk-client]): the started discovery cache of the services registered under /services. */
public final class apollo$create_and_init_service_cache extends AFunction {
    public Object invoke(Object zk_client) {
        ServiceCache cache = new ServiceCache((CuratorFramework) zk_client, "/services");
        try {
            cache.init();
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
        return cache;
    }
}
