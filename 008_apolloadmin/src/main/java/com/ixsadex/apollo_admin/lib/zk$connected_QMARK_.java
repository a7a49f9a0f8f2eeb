package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;

import org.apache.curator.framework.CuratorFramework;

/** (defn connected? [client]): whether the client is connected to ZooKeeper now. */
public final class zk$connected_QMARK_ extends AFunction {
    public Object invoke(Object client) {
        return ((CuratorFramework) client).getZookeeperClient().isConnected() ? Boolean.TRUE : Boolean.FALSE;
    }
}
