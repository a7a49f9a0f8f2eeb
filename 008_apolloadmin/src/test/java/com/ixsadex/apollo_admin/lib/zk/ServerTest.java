/*
 * Requires the zk.server and zk namespaces, starts an embedded ZooKeeper server on an OS-chosen
 * port and connects a Curator client built by lib.zk to it. The client is closed before the server
 * factory is shut down. Both happen in a finally block, so they stop even when an assertion fails.
 */
package com.ixsadex.apollo_admin.lib.zk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import clojure.lang.IFn;
import clojure.lang.PersistentArrayMap;
import clojure.lang.RT;
import clojure.lang.Symbol;

import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.junit.Test;

/** The embedded ZooKeeper server starts and a client connects to it. */
public class ServerTest {
  private static final String NS = "com.ixsadex.apollo-admin.lib.zk.server";

  @Test
  public void startedServerTakesClients() throws Exception {
    RT.var("clojure.core", "require").invoke(Symbol.intern(NS), Symbol.intern("com.ixsadex.apollo-admin.lib.zk"));
    Object server = RT.var(NS, "new-server").invoke(PersistentArrayMap.EMPTY);
    // A client-port of 0 lets the OS pick the port, and getLocalPort on the returned factory
    // reports it for the client's connect string.
    ServerCnxnFactory factory = (ServerCnxnFactory) RT.var(NS, "start-zk-server")
        .invoke(server, RT.map(RT.keyword(null, "client-port"), 0, RT.keyword(null, "num-connections"), 10));
    IFn fn = RT.var("com.ixsadex.apollo-admin.lib.zk", "new-client");
    CuratorFramework client = (CuratorFramework) fn.invoke("127.0.0.1:" + factory.getLocalPort());
    try {
      RT.var("com.ixsadex.apollo-admin.lib.zk", "start-client").invoke(client);
      // Waits up to 20 seconds, so connected? is checked only after the client has reported a
      // connection.
      assertTrue(client.blockUntilConnected(20, TimeUnit.SECONDS));
      assertEquals(Boolean.TRUE, RT.var("com.ixsadex.apollo-admin.lib.zk", "connected?").invoke(client));
    } finally {
      client.close();
      factory.shutdown();
    }
  }
}
