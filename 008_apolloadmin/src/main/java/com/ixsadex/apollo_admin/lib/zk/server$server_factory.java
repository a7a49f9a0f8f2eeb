/*
 * Builds and configures a ZooKeeper connection factory from an options map without starting it;
 * start-zk-server calls this and then starts a server behind the result.
 */
package com.ixsadex.apollo_admin.lib.zk;

import clojure.lang.AFunction;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.PersistentHashMap;
import clojure.lang.RT;
import clojure.lang.Util;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.zookeeper.server.ServerCnxnFactory;

/**
 * (defn server-factory [opts]): the connection factory, listening on :host (loopback when
 * absent) at :client-port and taking at most :num-connections connections per client.
 */
public final class server$server_factory extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "client-port");
    public static final Keyword const__1 = RT.keyword(null, "num-connections");
    public static final Keyword const__2 = RT.keyword(null, "host");
    /**
     * const__3 is the default for :num-connections; a key present with a nil value yields nil, not
     * 60.
     */
    public static final Object const__3 = 60;

    public Object invoke(Object opts) {
        Object map__7860 = opts;
        Object map__7861 = (map__7860 instanceof ISeq) ? PersistentHashMap.create(RT.seq(map__7860)) : map__7860;
        Object client_port = RT.get(map__7861, const__0);
        Object num_connections = RT.get(map__7861, const__1, const__3);
        Object host = RT.get(map__7861, const__2);
        try {
            // A :host name is resolved with InetAddress.getByName; without one, the factory
            // listens only on loopback.
            InetAddress address = (host != null) ? InetAddress.getByName((String) host) : InetAddress.getLoopbackAddress();
            ServerCnxnFactory factory = ServerCnxnFactory.createFactory();
            // :client-port has no default; {:client-port 2181} listens on loopback port 2181 with
            // at most 60 connections per client.
            factory.configure(new InetSocketAddress(address, RT.intCast(client_port)), RT.intCast(num_connections));
            return factory;
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
    }
}
