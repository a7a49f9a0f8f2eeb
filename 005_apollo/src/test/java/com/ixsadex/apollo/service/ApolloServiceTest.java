package com.ixsadex.apollo.service;

import com.ixsadex.apollo.resources.ServiceWithSolr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.google.inject.servlet.GuiceFilter;
import com.ixsadex.apollo.component.ConfigurationComponent;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.apache.curator.test.InstanceSpec;
import org.apache.curator.test.TestingServer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the web app as web.xml declares it (ApolloGuiceContextListener + GuiceFilter) in Jetty at
 * context /api, against a ZooKeeper on 127.0.0.1.
 */
public class ApolloServiceTest {
  private static TestingServer zk;
  private static Server jetty;
  private static String base;

  @BeforeClass
  public static void start() throws Exception {
    zk = new TestingServer(new InstanceSpec(null, -1, -1, -1, true, -1, -1, -1,
      Collections.<String, Object>singletonMap("clientPortAddress", "127.0.0.1")), true);
    int port;
    // Port 0 lets the system pick a free port. The socket is closed again so that Jetty can bind
    // the same number.
    try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
      port = s.getLocalPort();
    }
    File confDir = Files.createTempDirectory("apollo-conf").toFile();
    // These properties must be set before jetty.start below, because the context listener reads
    // its settings while the context starts.
    System.setProperty("curator.zk.connect", zk.getConnectString());
    System.setProperty("com.ixsadex.apollo.app.hostname", "127.0.0.1");
    System.setProperty("com.ixsadex.apollo.app.port", String.valueOf(port));
    System.setProperty("apollo.conf.dir", confDir.getAbsolutePath());

    jetty = new Server(new InetSocketAddress("127.0.0.1", port));
    ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
    // With context path /api, base already ends in /api, and tests append paths such as
    // /v1/system/ping to it.
    ctx.setContextPath("/api");
    ctx.addEventListener(new ApolloGuiceContextListener());
    ctx.addFilter(GuiceFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
    // The default servlet gives requests a servlet to reach once they have passed GuiceFilter.
    ctx.addServlet(DefaultServlet.class, "/");
    jetty.setHandler(ctx);
    jetty.start();
    base = "http://127.0.0.1:" + port + "/api";
  }

  @AfterClass
  public static void stop() throws Exception {
    // Either field may still be null if start failed partway, so each is checked.
    if (jetty != null) {
      jetty.stop();
    }
    if (zk != null) {
      zk.close();
    }
  }

  // The version servlets answer, and the service registered itself in ZooKeeper discovery
  @Test
  public void startsAndAnswersVersion() throws Exception {
    // The path is appended to base, so this requests /api/api, and the body is expected to be just
    // v1.
    assertEquals("v1", call("GET", "/api", null)[1]);
    // An unknown API version is refused with 400 and an error code of ApiVersion.
    String[] wrong = call("GET", "/api/v2/system/ping", null);
    assertEquals("400", wrong[0]);
    assertTrue(wrong[1], wrong[1].contains("\"code\":\"ApiVersion\""));
    String[] status = call("GET", "/v1/history/_status", null);
    assertEquals("200", status[0]);
    // The status names the service's URI, built from the host and port set in start.
    assertTrue(status[1], status[1].contains("\"uri\":\"" + base + "/v1/history\""));
    // Registration in discovery can lag behind startup, hence the polling. The connect string is
    // the failure message.
    assertTrue(zk.getConnectString(), waitFor("/v1/nodes/up", "history"));
  }

  // System resource
  @Test
  public void systemResourceAnswers() throws Exception {
    assertEquals("pong", call("GET", "/v1/system/ping", null)[1]);
    assertTrue(call("GET", "/v1/system/metricNames", null)[1].contains("\"timers\""));
    String status = call("GET", "/v1/system/_status", null)[1];
    // Right after startup the status may still read starting, so either value passes.
    assertTrue(status, status.matches(".*\"status\":\"(ok|starting)\".*"));
  }

  // A configuration value written over REST is stored in ZooKeeper and read back; the CLI
  // context builds against the same ZooKeeper and closes
  @Test
  public void configurationValueIsWrittenAndReadBack() throws Exception {
    assertEquals("204", call("PUT", "/v1/configurations/test.a3.key", "hello")[0]);
    // The written value is read back by polling, since it is stored through ZooKeeper.
    assertTrue(waitFor("/v1/configurations/test.a3.key", "hello"));
    assertTrue(call("GET", "/v1/configurations?prefix=test.a3", null)[1].contains("\"test.a3.key\":\"hello\""));

    // The CLI context reads the same system properties, so it builds against the same ZooKeeper.
    // It is closed in finally even if the assertion fails.
    CLIGuiceContext cli = new CLIGuiceContext();
    try {
      Injector injector = cli.init();
      ConfigurationComponent config = injector.getInstance(ConfigurationComponent.class);
      assertEquals("0.1.0-SNAPSHOT", config.getString("app.version", null));
    } finally {
      cli.close();
    }
  }

  // History of the configuration change, and service history written and cleared over REST
  @Test
  public void historyIsKept() throws Exception {
    // The status of this write is not checked; only the history it leaves is.
    call("PUT", "/v1/configurations/test.a4.key", "one");
    String itemHistory = call("GET", "/v1/history/configurations/items/test.a4.key", null)[1];
    assertTrue(itemHistory, itemHistory.contains("setProperty") && itemHistory.contains("one"));

    assertEquals("204", call("PUT", "/v1/history/configurations", "{\"type\":\"deploy\",\"source\":\"a4test\"}")[0]);
    assertTrue(call("GET", "/v1/history", null)[1].contains("configurations"));
    assertTrue(call("GET", "/v1/history/configurations", null)[1].contains("deploy"));
    call("DELETE", "/v1/history/configurations", null);
    // Once cleared, the service history no longer answers 200.
    assertNotEquals("200", call("GET", "/v1/history/configurations", null)[0]);
  }

  private static boolean waitFor(String path, String expected) throws Exception {
    // Tries at most 50 times with a 200 ms sleep between tries, so it gives up after about 10
    // seconds and returns false.
    for (int i = 0; i < 50; i++) {
      String[] r = call("GET", path, null);
      if ("200".equals(r[0]) && r[1].contains(expected)) {
        return true;
      }
      Thread.sleep(200);
    }
    return false;
  }

  /** returns {status, body} */
  private static String[] call(String method, String path, String body) throws Exception {
    // Every body, even a plain string such as hello, is sent as application/json.
    return ServiceWithSolr.request(base + path, method, "application/json", body);
  }
}
