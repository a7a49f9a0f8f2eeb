/*
 * Starts its own ZooKeeperServer and connection factory in run, without the parent's run; getPort,
 * getZkHost and getZkAddress read that factory's port, so they need run first.
 */
package com.ixsadex.stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.solr.cloud.ZkTestServer;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/**
 * Stand-in part: the ZooKeeper of the SolrCloud stand-in. Solr's own ZkTestServer always listens
 * on 0.0.0.0; this one listens on 127.0.0.1 only. MiniSolrCloudCluster calls only run, shutdown,
 * getZkHost and getZkAddress.
 */
public class LoopbackZkTestServer extends ZkTestServer {
  private final String dir;
  private final int wantedPort;
  private ZooKeeperServer zks;
  private ServerCnxnFactory factory;

  public LoopbackZkTestServer(String dir, int port) {
    super(dir, port);
    this.dir = dir;
    this.wantedPort = port;
  }

  @Override
  public void run() {
    try {
      File d = new File(dir);
      d.mkdirs();
      zks = new ZooKeeperServer(d, d, TICK_TIME);
      factory = ServerCnxnFactory.createFactory();
      factory.configure(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wantedPort), 1000);
      factory.startup(zks);
    } catch (IOException | InterruptedException e) {
      throw new RuntimeException("Could not start ZooKeeper", e);
    }
  }

  @Override
  public int getPort() {
    return factory.getLocalPort();
  }

  @Override
  public String getZkHost() {
    return "127.0.0.1:" + getPort();
  }

  @Override
  public String getZkAddress() {
    return getZkAddress("/solr");
  }

  @Override
  public String getZkAddress(String chroot) {
    return getZkHost() + (chroot.startsWith("/") ? chroot : "/" + chroot);
  }

  @Override
  public void shutdown() {
    if (factory != null) {
      factory.shutdown();
    }
    if (zks != null) {
      zks.shutdown();
    }
  }
}
