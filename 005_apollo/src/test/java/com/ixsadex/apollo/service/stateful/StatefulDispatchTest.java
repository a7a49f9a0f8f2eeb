/*
 * Launches two JVMs that each run this class's main against one shared ZooKeeper test server. Each
 * child starts the web app on its own free port and writes its REST base to a file. The parent
 * waits for both files and then writes collection c20 straight into ZooKeeper. Each test first
 * polls node 0's list of running nodes until it shows node 1's service, then acts on one node and
 * checks the other. The children are destroyed after the class, and each child also exits once its
 * standard input closes.
 */
package com.ixsadex.apollo.service.stateful;

import com.ixsadex.apollo.resources.ServiceWithSolr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.servlet.GuiceFilter;
import com.ixsadex.apollo.service.ApolloGuiceContextListener;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import javax.servlet.DispatcherType;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.InstanceSpec;
import org.apache.curator.test.TestingServer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two service instances (own JVMs, own ports) on one ZooKeeper; a pipeline refresh sent to
 * one is broadcast to the other, whose running route then follows the stored definition. Also
 * the cluster-wide usage over both.
 */
public class StatefulDispatchTest {
  private static TestingServer zk;
  /**
   * Index 0 and 1 of nodes and bases refer to the same child.
   */
  private static Process[] nodes = new Process[2];
  private static String[] bases = new String[2];

  @BeforeClass
  public static void start() throws Exception {
    zk = new TestingServer(new InstanceSpec(null, -1, -1, -1, true, -1, -1, -1,
      Collections.<String, Object>singletonMap("clientPortAddress", "127.0.0.1")), true);
    File[] logs = new File[2];
    // both nodes start at once
    for (int i = 0; i < 2; i++) {
      logs[i] = File.createTempFile("apollo-node", ".log");
      // The ready file's name is the log path plus .base, and the child writes its REST base
      // there.
      File ready = new File(logs[i].getPath() + ".base");
      logs[i].deleteOnExit();
      ready.deleteOnExit();
      // The child uses the test class path from surefire when set, or else this JVM's class path.
      // Its arguments are the ZooKeeper connect string and the ready file, and all its output goes
      // to the log.
      nodes[i] = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
          "--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
          StatefulDispatchTest.class.getName(), zk.getConnectString(), ready.getPath())
          .redirectErrorStream(true).redirectOutput(logs[i]).start();
    }
    for (int i = 0; i < 2; i++) {
      File ready = new File(logs[i].getPath() + ".base");
      // Waits up to 240 × 250 ms = 60 seconds per node, stopping early if the child process has
      // exited.
      for (int t = 0; t < 240 && !ready.exists() && nodes[i].isAlive(); t++) {
        Thread.sleep(250);
      }
      assertTrue("node " + i + " did not start, see " + logs[i], ready.exists());
      bases[i] = new String(Files.readAllBytes(ready.toPath()), StandardCharsets.UTF_8);
    }
    try (CuratorFramework curator = CuratorFrameworkFactory.newClient(zk.getConnectString(), new RetryOneTime(100))) {
      curator.start();
      // Puts collection c20 directly into ZooKeeper, with any missing parent nodes, so both nodes
      // can index into it without a create request.
      curator.create().creatingParentsIfNeeded().forPath("/lucid/collections/c20",
          "{\"id\":\"c20\",\"searchClusterId\":\"default\",\"solrParams\":{\"name\":\"c20\"}}".getBytes(StandardCharsets.UTF_8));
    }
  }

  @AfterClass
  public static void stop() throws Exception {
    // All children are asked to stop first and then waited on, so they shut down together. A child
    // still running after 20 seconds is killed forcibly.
    for (Process p : nodes) {
      if (p != null) p.destroy();
    }
    for (Process p : nodes) {
      if (p != null && !p.waitFor(20, TimeUnit.SECONDS)) p.destroyForcibly().waitFor();
    }
    if (zk != null) zk.close();
  }

  // PUT /index-pipelines/{id}/refresh on node 0 rebuilds the route on node 1 as well
  @Test
  public void refreshReachesEveryNode() throws Exception {
    // Waits up to 120 × 250 ms = 30 seconds for node 0 to list node 1's index-pipelines service.
    // The loop ends without failing if it never appears.
    for (int i = 0; i < 120 && !call(bases[0], "GET", "/nodes/up", null)[1].contains(bases[1] + "/index-pipelines"); i++) {
      Thread.sleep(250);
    }
    // Creates pipeline p20, whose single stage moves title into t_one.
    assertEquals("200", call(bases[0], "POST", "/index-pipelines", pipeline("t_one"))[0]);
    // node 1 indexes with the pipelines its ZooKeeper-fed cache holds, which learns of p20 a moment later
    for (int i = 0; i < 40 && call(bases[1], "POST", "/index-pipelines/p20/collections/c20/index?simulate=true", "[]")[0].equals("404"); i++) {
      Thread.sleep(250);
    }
    // A simulated index on node 1 shows the field mapped to t_one.
    assertTrue(indexOn(bases[1]).contains("\"t_one\""));

    // Changes only the stored definition to map title into t_two.
    assertEquals("200", call(bases[0], "PUT", "/index-pipelines/p20", pipeline("t_two"))[0]);
    assertTrue("node 1 still runs the route it built", indexOn(bases[1]).contains("\"t_one\""));
    assertEquals("204", call(bases[0], "PUT", "/index-pipelines/p20/refresh", null)[0]);
    // After the refresh on node 0, both nodes' routes use the new target.
    assertTrue(indexOn(bases[1]).contains("\"t_two\""));
    assertTrue(indexOn(bases[0]).contains("\"t_two\""));
    // Refreshing an unknown pipeline id answers 404.
    assertEquals("404", call(bases[0], "PUT", "/index-pipelines/nosuch/refresh", null)[0]);
  }

  // Across nodes: the cluster usage counts both nodes and sums their counters
  @Test
  public void clusterUsageSumsEveryNode() throws Exception {
    // Waits up to 30 seconds for node 0 to list node 1's usage service.
    for (int i = 0; i < 120 && !call(bases[0], "GET", "/nodes/up", null)[1].contains(bases[1] + "/usage"); i++) {
      Thread.sleep(250);
    }
    // The counters 2 and 3 on the two nodes should add up to 5 in the cluster usage.
    assertEquals("204", call(bases[0], "PUT", "/usage/counters/a15.both", "2")[0]);
    assertEquals("204", call(bases[1], "PUT", "/usage/counters/a15.both", "3")[0]);
    // each node finds the other (and the registration service) through service discovery, a moment after it registers
    String usage = "";
    // Up to 40 tries, with the first made at once and the rest after 250 ms each. It stops when
    // both the node count of 2 and the summed gauge of 5 are seen.
    for (int i = 0; i < 40 && !(usage.contains("{\"name\":\"nodes\",\"type\":\"GAUGE\",\"value\":2}")
        && usage.contains("{\"name\":\"a15.both\",\"type\":\"GAUGE\",\"value\":5}")); i++) {
      if (i > 0) Thread.sleep(250);
      usage = call(bases[1], "GET", "/usage?includeServerInfo=false", null)[1];
    }
    assertTrue(usage, usage.contains("{\"name\":\"nodes\",\"type\":\"GAUGE\",\"value\":2}")
        && usage.contains("{\"name\":\"a15.both\",\"type\":\"GAUGE\",\"value\":5}"));
  }

  private static String pipeline(String target) {
    // Pipeline p20 with one field-mapping stage that moves title into the given target field.
    return "{\"id\":\"p20\",\"stages\":[{\"type\":\"field-mapping\",\"mappings\":[{\"source\":\"title\",\"target\":\""
        + target + "\",\"operation\":\"move\"}]}]}";
  }

  private static String indexOn(String base) throws Exception {
    // simulate=true runs the pipeline on the document and returns the result in the body.
    String[] r = call(base, "POST", "/index-pipelines/p20/collections/c20/index?simulate=true",
        "[{\"id\":\"d20\",\"title\":\"x\"}]");
    // The body is the failure message, so a refusal shows why.
    assertEquals(r[1], "200", r[0]);
    return r[1];
  }

  /** returns {status, body} */
  private static String[] call(String base, String method, String path, String json) throws Exception {
    return ServiceWithSolr.request(base + path, method, "application/json", json);
  }

  /**
   * One service instance, as web.xml declares it, on a free port of 127.0.0.1; args: ZooKeeper
   * connect string, file to write the REST base to once started.
   */
  public static void main(String[] args) throws Exception {
    int port;
    // Port 0 yields a free port, which is released again for Jetty to bind.
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      port = s.getLocalPort();
    }
    // Set before Jetty starts, so the context listener picks them up.
    System.setProperty("curator.zk.connect", args[0]);
    System.setProperty("com.ixsadex.apollo.app.hostname", "127.0.0.1");
    System.setProperty("com.ixsadex.apollo.app.port", String.valueOf(port));
    System.setProperty("apollo.conf.dir", Files.createTempDirectory("apollo-conf").toString());
    // the test JVM holds this node's standard input: once it has gone, the node stops too
    Thread watch = new Thread() {
      @Override
      public void run() {
        try {
          // Blocks on reads until end of stream, so the loop ends only when the parent's side
          // closes.
          while (System.in.read() != -1) {
            // nothing to read
          }
        } catch (java.io.IOException e) {
          // closed as well
        }
        // Exits on end of stream or a read error alike.
        System.exit(0);
      }
    };
    // As a daemon, the watcher does not keep the JVM alive by itself.
    watch.setDaemon(true);
    watch.start();
    Server jetty = new Server(new InetSocketAddress("127.0.0.1", port));
    ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
    ctx.setContextPath("/api");
    ctx.addEventListener(new ApolloGuiceContextListener());
    ctx.addFilter(GuiceFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
    ctx.addServlet(DefaultServlet.class, "/");
    jetty.setHandler(ctx);
    jetty.start();
    // Writes to a .tmp file first and then moves it into place. The parent looks only for the
    // final name, so it reads the base only after the write has finished.
    Files.write(new File(args[1] + ".tmp").toPath(), ("http://127.0.0.1:" + port + "/api/v1").getBytes(StandardCharsets.UTF_8));
    Files.move(new File(args[1] + ".tmp").toPath(), new File(args[1]).toPath());
    // Blocks until Jetty stops, so the child lives until it is destroyed or its standard input
    // closes.
    jetty.join();
  }
}
