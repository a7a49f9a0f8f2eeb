package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;

import org.apache.curator.framework.CuratorFramework;

/** (defn start-client [client]): starts the client and returns it. */
public final class zk$start_client extends AFunction {
    public Object invoke(Object client) {
        ((CuratorFramework) client).start();
        return client;
    }
}
