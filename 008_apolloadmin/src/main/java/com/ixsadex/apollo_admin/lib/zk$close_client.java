package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;

import org.apache.curator.framework.CuratorFramework;

/** (defn close-client [client]): closes the client connection. */
public final class zk$close_client extends AFunction {
    public Object invoke(Object client) {
        ((CuratorFramework) client).close();
        return null;
    }
}
