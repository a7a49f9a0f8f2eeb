/*
 * Deletes one ZooKeeper node in a single attempt, unlike guaranteed-delete; Curator errors such as
 * a missing node or one with children are rethrown unchecked.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.Util;

import org.apache.curator.framework.CuratorFramework;

/** (defn delete-node [client path]): deletes the specified ZK node. */
public final class zk$delete_node extends AFunction {
    public Object invoke(Object client, Object path) {
        try {
            ((CuratorFramework) client).delete().forPath((String) path);
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
        return null;
    }
}
