/*
 * Starts an existing ZooKeeperServer behind a connection factory made from the options, and
 * returns that factory.
 */
package com.ixsadex.apollo_admin.lib.zk;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.PersistentHashMap;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/**
 * (defn start-zk-server [server {:keys [client-port num-connections]}]): starts the server
 * behind a new factory and returns the factory (its shutdown stops both).
 */
public final class server$start_zk_server extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.zk.server", "server-factory");

    public Object invoke(Object server, Object p__7866) {
        Object map__7867 = p__7866;
        Object map__7868 = (map__7867 instanceof ISeq) ? PersistentHashMap.create(RT.seq(map__7867)) : map__7867;
        // server-factory receives the whole options map through its var, so :host and the
        // 60-connection default apply here as well.
        Object factory = ((IFn) const__0.getRawRoot()).invoke(map__7868);
        // startup binds the server to the factory and starts serving; failures such as IOException
        // or InterruptedException are rethrown unchecked.
        try {
            ((ServerCnxnFactory) factory).startup((ZooKeeperServer) server);
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
        return factory;
    }
}
