/*
 * Runs lib.zk's node functions against one embedded ZooKeeper server and one client, both shared
 * by the class. They are started in start and stopped in stop. The client is created with
 * namespace admin. The single test creates a node and reads its data and its parent's children. It
 * then watches the node through a NodeCache whose listener releases a latch, changes the data and
 * finally deletes the node.
 */
package com.ixsadex.apollo_admin.lib.zk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import clojure.lang.IFn;
import clojure.lang.PersistentArrayMap;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** lib.zk: creates, reads, watches and deletes nodes against a real ZooKeeper. */
public class ZkTest {
  private static ServerCnxnFactory factory;
  private static Object client;

  private static Var zk(String name) {
    return RT.var("com.ixsadex.apollo-admin.lib.zk", name);
  }

  @BeforeClass
  public static void start() {
    RT.var("clojure.core", "require").invoke(Symbol.intern("com.ixsadex.apollo-admin.lib.zk.server"), Symbol.intern("com.ixsadex.apollo-admin.lib.zk"));
    String ns = "com.ixsadex.apollo-admin.lib.zk.server";
    // client-port 0 lets the OS choose; the chosen port is read back from the factory to build the
    // client's connect string.
    factory = (ServerCnxnFactory) RT.var(ns, "start-zk-server").invoke(RT.var(ns, "new-server").invoke(PersistentArrayMap.EMPTY),
        RT.map(RT.keyword(null, "client-port"), 0));
    client = zk("start-client").invoke(zk("new-client").invoke("127.0.0.1:" + factory.getLocalPort(),
        RT.map(RT.keyword(null, "namespace"), "admin")));
  }

  @AfterClass
  public static void stop() {
    zk("close-client").invoke(client);
    factory.shutdown();
  }

  @Test
  public void nodesAreCreatedReadWatchedAndDeleted() throws Exception {
    // /types and /types/users are not created beforehand, and get-children below relies on them
    // existing after this call.
    zk("create-node").invoke(client, "/types/users/u1", "one".getBytes("UTF-8"));
    assertArrayEquals("one".getBytes("UTF-8"), (byte[]) zk("get-data").invoke(client, "/types/users/u1"));
    assertEquals(RT.vector("u1"), zk("get-children").invoke(client, "/types/users"));

    NodeCache cache = (NodeCache) zk("create-node-cache").invoke(client, "/types/users/u1");
    // Counted down by the listener on its first call; await below waits for that call.
    final CountDownLatch changed = new CountDownLatch(1);
    zk("add-node-cache-listener").invoke(cache, zk("new-listener").invoke(new clojure.lang.AFn() {
      public Object invoke() {
        changed.countDown();
        return null;
      }
    }));
    // start(true) fills the cache with the node's current data before set-data runs, so the change
    // to two arrives as an update the listener sees.
    cache.start(true);
    Object stats = zk("set-data").invoke(client, "/types/users/u1", "two".getBytes("UTF-8"));
    // The node was created at version 0, so one set-data leaves it at version 1.
    assertEquals(1, ((Number) RT.get(stats, RT.keyword(null, "version"))).intValue());
    assertTrue(changed.await(20, TimeUnit.SECONDS));
    assertArrayEquals("two".getBytes("UTF-8"), (byte[]) zk("cache-item-get-data").invoke(zk("cache-get-current-data").invoke(cache)));
    zk("cache-close").invoke(cache);

    // node-exists? gives a non-nil value while the node exists and nil once delete-node has
    // removed it.
    assertNotNull(zk("node-exists?").invoke(client, "/types/users/u1"));
    zk("delete-node").invoke(client, "/types/users/u1");
    assertNull(zk("node-exists?").invoke(client, "/types/users/u1"));
  }
}
