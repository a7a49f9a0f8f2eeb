/*
 * Starts one in-process ZooKeeper and one Jetty server for each test class, and stops them after
 * that class. Subclasses share them through static fields. The app finds ZooKeeper through a
 * system property that is set before Jetty starts. call sends every request through a single
 * HttpClient with a cookie store, so a login done by setupAndLogin carries over to later calls in
 * the same class.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.PersistentArrayMap;
import clojure.lang.RT;
import clojure.lang.Symbol;

import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.apache.zookeeper.server.ServerCnxnFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** The app as served: its ZooKeeper (lib.zk.server), then the listener and servlet in Jetty, on 127.0.0.1. */
public abstract class AppTestBase {
  protected static ServerCnxnFactory zk;
  protected static Server jetty;
  protected static String base;
  /**
   * Its CookieManager keeps the session cookie between calls.
   */
  protected static HttpClient http;

  @BeforeClass
  public static void startApp() throws Exception {
    String ns = "com.ixsadex.apollo-admin.lib.zk.server";
    RT.var("clojure.core", "require").invoke(Symbol.intern(ns));
    // Client port 0 lets the OS choose a free port; getLocalPort later reads the port actually
    // bound.
    zk = (ServerCnxnFactory) RT.var(ns, "start-zk-server").invoke(RT.var(ns, "new-server").invoke(PersistentArrayMap.EMPTY),
        RT.map(RT.keyword(null, "client-port"), 0));
    // Set before jetty.start(), so the app is already pointed at this ZooKeeper when the listener
    // runs.
    System.setProperty("com.ixsadex.apollo.admin.zk.connect", "127.0.0.1:" + zk.getLocalPort());
    http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
    ServletContextHandler context = new ServletContextHandler();
    context.addEventListener(new listener());
    context.addServlet(servlet.class, "/*");
    jetty.setHandler(context);
    jetty.start();
    base = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
  }

  @AfterClass
  public static void stopApp() throws Exception {
    jetty.stop();
    // Jetty stops first, so the app shuts down while ZooKeeper is still reachable.
    zk.shutdown();
  }

  /** {status, body} of a request with an optional JSON body. */
  protected static String[] call(String method, String path, String json) throws Exception {
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path));
    // A null json sends no body and no Content-Type.
    if (json != null) {
      b.header("Content-Type", "application/json").method(method, HttpRequest.BodyPublishers.ofString(json));
    } else {
      b.method(method, HttpRequest.BodyPublishers.noBody());
    }
    HttpResponse<String> r = http.send(b.build(), HttpResponse.BodyHandlers.ofString());
    // The status is returned as a string, so tests compare it with "200".
    return new String[] {String.valueOf(r.statusCode()), r.body()};
  }

  /** Sets the system up with the admin password and logs in as admin. */
  protected static void setupAndLogin() throws Exception {
    // The results are ignored: when the system is already set up in this class, this POST gets
    // 409, and the login still succeeds.
    call("POST", "/api", "{\"password\":\"Admin-pw1\"}");
    call("POST", "/api/session", "{\"username\":\"admin\",\"password\":\"Admin-pw1\"}");
  }
}
