package com.ixsadex.apollo.resources;

import com.google.inject.Injector;
import com.google.inject.servlet.GuiceFilter;
import com.ixsadex.apollo.service.ApolloGuiceContextListener;
import com.ixsadex.apollo.solr.client.SolrStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The service as web.xml declares it, in Jetty at context /api on 127.0.0.1, with the SolrCloud
 * stand-in as its default search cluster; the service's own ZooKeeper is the stand-in's (outside
 * Solr's chroot, under the service's namespace).
 */
public class ServiceWithSolr {
  public final SolrStandIn solr;
  public final String base;
  private final Server jetty;

  public ServiceWithSolr() throws Exception {
    this(java.util.Collections.<String, String>emptyMap());
  }

  /** settings: system properties set (null: cleared) after, and so over, the ones below */
  public ServiceWithSolr(java.util.Map<String, String> settings) throws Exception {
    // Solr starts first because the ZooKeeper properties below are derived from its zkHost.
    solr = SolrStandIn.start();
    int port;
    // Port 0 lets the operating system pick a free port; the socket is closed right after reading
    // it so Jetty can bind the same port.
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      port = s.getLocalPort();
    }
    File confDir = Files.createTempDirectory("apollo-conf").toFile();
    System.setProperty("curator.zk.connect", solr.zkHost.substring(0, solr.zkHost.indexOf('/')));
    System.setProperty("com.ixsadex.apollo.solr.zk.connect", solr.zkHost);
    System.setProperty("com.ixsadex.apollo.app.hostname", "127.0.0.1");
    System.setProperty("com.ixsadex.apollo.app.port", String.valueOf(port));
    System.setProperty("apollo.conf.dir", confDir.getAbsolutePath());
    // Audit, Solr logging and metrics default to off here; the loop below runs afterwards, so a
    // caller's value wins and a null entry clears the property.
    System.setProperty("com.ixsadex.apollo.auditlog.enabled", "false");
    System.setProperty("com.ixsadex.apollo.log.enabled", "false");
    System.setProperty("com.ixsadex.apollo.metrics.enabled", "false");
    for (java.util.Map.Entry<String, String> e : settings.entrySet()) {
      if (e.getValue() == null) {
        System.clearProperty(e.getKey());
      } else {
        System.setProperty(e.getKey(), e.getValue());
      }
    }

    jetty = new Server(new InetSocketAddress("127.0.0.1", port));
    ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
    ctx.setContextPath("/api");
    ctx.addEventListener(new ApolloGuiceContextListener());
    // GuiceFilter sees every request path; the DefaultServlet at "/" gives unmatched paths a
    // servlet to reach.
    ctx.addFilter(GuiceFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
    ctx.addServlet(DefaultServlet.class, "/");
    jetty.setHandler(ctx);
    try {
      jetty.start();
    } catch (Exception e) {
      solr.stop();
      throw e;
    }
    base = "http://127.0.0.1:" + port + "/api/v1";
  }

  /** The service's Guice injector (kept by the context listener in the servlet context). */
  public Injector injector() {
    // Returns null if the context listener has not stored the injector under this attribute name.
    return (Injector) ((ServletContextHandler) jetty.getHandler()).getServletContext().getAttribute(Injector.class.getName());
  }

  public void stop() throws Exception {
    try {
      // Solr is stopped in finally so it still shuts down when Jetty's stop throws.
      jetty.stop();
    } finally {
      solr.stop();
    }
  }

  /** Polls a GET until it answers 200 with a body containing expected. */
  public boolean waitFor(String path, String expected, int seconds) throws Exception {
    // Four polls a second at 250 ms, so seconds = 60 allows 240 tries; a non-200 answer or a body
    // without expected just retries.
    for (int i = 0; i < seconds * 4; i++) {
      String[] r = call("GET", path, null);
      if ("200".equals(r[0]) && r[1].contains(expected)) {
        return true;
      }
      Thread.sleep(250);
    }
    return false;
  }

  /** returns {status, body} */
  public String[] call(String method, String path, String json) throws Exception {
    return request(base + path, method, "application/json", json);
  }

  /** One HTTP request with an optional body (String or byte[]) and header name/value pairs; returns {status, body, ETag} */
  public static String[] request(String url, String method, String type, Object body, String... headers) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    c.setRequestMethod(method);
    // Headers are read as name/value pairs; a trailing name without a value is ignored.
    for (int i = 0; i + 1 < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
    if (body != null) {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", type);
      try (OutputStream os = c.getOutputStream()) {
        // A body that is neither byte[] nor String fails the cast.
        os.write(body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8));
      }
    }
    int status = c.getResponseCode();
    // Statuses of 400 and up are read from the error stream, which may be null, hence the check
    // below.
    InputStream is = status < 400 ? c.getInputStream() : c.getErrorStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (is != null) {
      byte[] buf = new byte[4096];
      for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
      is.close();
    }
    // The third element is null when the response has no ETag header.
    return new String[]{String.valueOf(status), new String(out.toByteArray(), StandardCharsets.UTF_8), c.getHeaderField("ETag")};
  }
}
