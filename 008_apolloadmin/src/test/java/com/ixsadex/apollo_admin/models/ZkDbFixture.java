package com.ixsadex.apollo_admin.models;

import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Symbol;

import java.util.Collections;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.test.InstanceSpec;
import org.apache.curator.test.TestingServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** A ZooKeeper test server on 127.0.0.1 and a zk-db over it, with the app's record types. */
public abstract class ZkDbFixture {
  protected static TestingServer zk;
  protected static Object db;

  @BeforeClass
  public static void startZk() throws Exception {
    zk = new TestingServer(new InstanceSpec(null, -1, -1, -1, true, -1, -1, -1,
        Collections.<String, Object>singletonMap("clientPortAddress", "127.0.0.1")), true);
    require("com.ixsadex.apollo-admin.services.zk-db", "com.ixsadex.apollo-admin.setup");
    db = call("services.zk-db", "create", "127.0.0.1:" + zk.getPort(), "admin",
        RT.set("sys", "users", "roles", "realm-configs", "search-app-prefs"));
    // Creates the record types' collections before any test in the class runs.
    call("proto.db", "create-collections!", db);
  }

  @AfterClass
  public static void stopZk() throws Exception {
    ((CuratorFramework) RT.get(db, RT.keyword(null, "client"))).close();
    zk.close();
  }

  protected static void require(String... namespaces) {
    for (String ns : namespaces) {
      RT.var("clojure.core", "require").invoke(Symbol.intern(ns));
    }
  }

  /** Calls com.ixsadex.apollo-admin.<ns>/<name>. */
  protected static Object call(String ns, String name, Object... args) {
    // Prefixes ns with com.ixsadex.apollo-admin. and applies the var to args as a seq. The
    // namespace must already have been required.
    return ((IFn) RT.var("com.ixsadex.apollo-admin." + ns, name)).applyTo(RT.seq(args));
  }

  protected static Object kw(String name) {
    return RT.keyword(null, name);
  }

  /** The ex-data of the ex-info that running r throws. */
  protected static Object exData(Runnable r) {
    try {
      r.run();
    } catch (ExceptionInfo e) {
      return e.getData();
    }
    // Reached only when r returns normally; exceptions other than ExceptionInfo propagate from
    // run.
    throw new AssertionError("no ex-info thrown");
  }
}
