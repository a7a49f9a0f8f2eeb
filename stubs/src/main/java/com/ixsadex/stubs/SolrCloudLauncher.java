package com.ixsadex.stubs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.client.solrj.embedded.JettySolrRunner;
import org.apache.solr.cloud.MiniSolrCloudCluster;

/**
 * Stands in for a SolrCloud 5.x cluster and its ZooKeeper (the "search cluster" the API service
 * talks to over HTTP and ZooKeeper): Solr 5.5.5's MiniSolrCloudCluster, N Jetty nodes under
 * /solr and one ZooKeeper, all on 127.0.0.1. It holds no config sets or collections; the service
 * uploads and creates its own.
 *
 * Prints ZK_HOST=127.0.0.1:port/solr (the search cluster's connect string), one
 * SOLR_URL=http://127.0.0.1:port/solr per node, then READY, and runs until killed.
 *
 * Args: [--nodes 1] [--port 0] [--zkPort 0] [--dir tempdir] [--stopWithStdin false]; port 0 picks free
 * ports, a fixed port gives node i the port + i; a --dir of an earlier run is emptied first;
 * --stopWithStdin true stops it when its standard input closes (the JVM that started it ended). Needs -Djetty.testMode=true (else Jetty binds every interface).
 */
public class SolrCloudLauncher {

  public static void main(String[] args) throws Exception {
    int nodes = 1;
    int port = 0;
    int zkPort = 0;
    String dir = null;
    boolean stopWithStdin = false;
    for (int i = 0; i + 1 < args.length; i += 2) {
      switch (args[i]) {
        case "--nodes": nodes = Integer.parseInt(args[i + 1]); break;
        case "--port": port = Integer.parseInt(args[i + 1]); break;
        case "--zkPort": zkPort = Integer.parseInt(args[i + 1]); break;
        case "--dir": dir = args[i + 1]; break;
        case "--stopWithStdin": stopWithStdin = Boolean.parseBoolean(args[i + 1]); break;
        default: throw new IllegalArgumentException("Unknown argument " + args[i]);
      }
    }
    if (!"true".equals(System.getProperty("jetty.testMode"))) {
      System.setProperty("jetty.testMode", "true");
    }
    Path base = dir == null ? Files.createTempDirectory("solr-cloud") : new File(dir).toPath();
    // every start is a fresh cluster: a folder left by an earlier run is removed
    if (Files.isDirectory(base.resolve("zookeeper"))) {
      FileUtils.deleteDirectory(base.toFile());
    }
    Files.createDirectories(base);

    try {
      final LoopbackZkTestServer zk = new LoopbackZkTestServer(base.resolve("zookeeper").toString(), zkPort);
      zk.run();
      final MiniSolrCloudCluster cluster = new MiniSolrCloudCluster(0, base, MiniSolrCloudCluster.DEFAULT_CLOUD_SOLR_XML,
          JettyConfig.builder().setContext("/solr").build(), zk);
      Runtime.getRuntime().addShutdownHook(new Thread() {
        @Override
        public void run() {
          try {
            cluster.shutdown();
          } catch (Exception e) {
            e.printStackTrace();
          }
          zk.shutdown();
        }
      });

      System.out.println("ZK_HOST=" + zk.getZkAddress());
      for (int i = 0; i < nodes; i++) {
        JettyConfig config = JettyConfig.builder().setContext("/solr").setPort(port == 0 ? 0 : port + i).build();
        JettySolrRunner node = cluster.startJettySolrRunner("node" + i, "/solr", config);
        System.out.println("SOLR_URL=" + node.getBaseUrl());
      }
      System.out.println("READY");
      System.out.flush();
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("FAILED");
      System.exit(1);
    }
    if (stopWithStdin) {
      while (System.in.read() != -1) {
        // nothing is read from it: it only tells when the starting JVM has gone
      }
      System.exit(0);
    }
    Thread.currentThread().join();
  }
}
