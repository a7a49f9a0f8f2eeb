/*
 * Checks whether a node exists and, when it does, turns its ZooKeeper Stat into a map through
 * clojure.core/bean.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.data.Stat;

/** (defn node-exists? [client path]): a stats map if the node exists, else nil. */
public final class zk$node_exists_QMARK_ extends AFunction {
    public static final Var const__0 = RT.var("clojure.core", "bean");

    public Object invoke(Object client, Object path) {
        Stat stat;
        try {
            stat = ((CuratorFramework) client).checkExists().forPath((String) path);
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
        // checkExists gives null for a missing node, hence nil; bean exposes each Stat getter as a
        // key, for example getNumChildren as :numChildren.
        return stat == null ? null : ((IFn) const__0.getRawRoot()).invoke(stat);
    }
}
