package com.ixsadex.apollo.resources;

import com.google.inject.servlet.GuiceFilter;
import com.ixsadex.apollo.service.ApolloGuiceContextListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import javax.servlet.DispatcherType;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The service (web.xml's listener and filter) with this plug-in on its class path, in Jetty at
 * context /api on 127.0.0.1, against the SolrCloud stand-in of stubs/ (SolrCloudLauncher) run in its
 * own JVM; its class path comes from solr.stub.classpath or from stubs/target (mvn compile in stubs/).
 * The service keeps its own znodes in the stand-in's ZooKeeper, outside Solr's chroot.
 */
public class BlobServiceRunner {
  public final String base;
  public final String solrZk;
  private final Process solr;
  private final File solrDir;
  private final Server jetty;

  public BlobServiceRunner() throws Exception {
    // An explicit class path wins. Otherwise it is built from the stubs' compiled classes plus the
    // dependency list in target/launcher-classpath.txt.
    String cp = System.getProperty("solr.stub.classpath");
    if (cp == null) {
      File stubs = new File(System.getProperty("solr.stub.dir", "../stubs"));
      cp = new File(stubs, "target/classes").getPath() + File.pathSeparator
          + new String(Files.readAllBytes(Paths.get(stubs.getPath(), "target", "launcher-classpath.txt")), StandardCharsets.UTF_8).trim();
    }
    File dir = Files.createTempDirectory("solr-stand-in").toFile();
    solr = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Xmx512m",
        "-Djetty.testMode=true", "-Dsolr.cloud.wait-for-updates-with-stale-state-pause=500", "-cp", cp,
        "com.ixsadex.stubs.SolrCloudLauncher", "--dir", dir.getPath(), "--stopWithStdin", "true")
        .redirectError(new File(dir, "stderr.log")).start();
    String zk = null;
    BufferedReader out = new BufferedReader(new InputStreamReader(solr.getInputStream(), StandardCharsets.UTF_8));
    String line;
    // Stops at READY or at end of stream. The 8-character "ZK_HOST=" prefix is stripped, and a
    // later ZK_HOST line replaces an earlier one.
    while ((line = out.readLine()) != null && !line.equals("READY")) {
      if (line.startsWith("ZK_HOST=")) zk = line.substring(8);
    }
    // End of stream before READY means the child exited or closed its output; it is killed and
    // waited for before the error points at its log.
    if (line == null) {
      solr.destroyForcibly().waitFor();
      throw new IOException("SolrCloud stand-in did not start, see " + new File(dir, "stderr.log"));
    }
    solrZk = zk;
    solrDir = dir;

    int port;
    // Binds port 0 to learn a free port, then closes the socket so Jetty can bind the same port
    // below; the service is told that port too.
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      port = s.getLocalPort();
    }
    System.setProperty("curator.zk.connect", zk.substring(0, zk.indexOf('/')));
    System.setProperty("com.ixsadex.apollo.solr.zk.connect", zk);
    System.setProperty("com.ixsadex.apollo.app.hostname", "127.0.0.1");
    System.setProperty("com.ixsadex.apollo.app.port", String.valueOf(port));
    System.setProperty("apollo.conf.dir", Files.createTempDirectory("apollo-conf").toString());
    System.setProperty("com.ixsadex.apollo.auditlog.enabled", "false");
    System.setProperty("com.ixsadex.apollo.log.enabled", "false");
    System.setProperty("com.ixsadex.apollo.metrics.enabled", "false");

    jetty = new Server(new InetSocketAddress("127.0.0.1", port));
    ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
    ctx.setContextPath("/api");
    ctx.addEventListener(new ApolloGuiceContextListener());
    // GuiceFilter handles every request, and DefaultServlet is mapped at "/" so every path has a
    // servlet behind the filter.
    ctx.addFilter(GuiceFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
    ctx.addServlet(DefaultServlet.class, "/");
    jetty.setHandler(ctx);
    try {
      jetty.start();
    } catch (Exception e) {
      stopSolr();
      throw e;
    }
    // Set only after Jetty has started; the service's API lives under /api/v1.
    base = "http://127.0.0.1:" + port + "/api/v1";
  }

  public void stop() throws Exception {
    try {
      jetty.stop();
    } finally {
      stopSolr();
    }
  }

  private void stopSolr() throws InterruptedException {
    // destroy first asks the process to end. After 20 seconds without exit it is killed forcibly,
    // and only then is its directory deleted.
    solr.destroy();
    if (!solr.waitFor(20, TimeUnit.SECONDS)) {
      solr.destroyForcibly().waitFor();
    }
    FileUtils.deleteQuietly(solrDir);
  }
}
