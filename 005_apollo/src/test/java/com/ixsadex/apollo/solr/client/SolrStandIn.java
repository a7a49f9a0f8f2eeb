package com.ixsadex.apollo.solr.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

/**
 * Runs the SolrCloud stand-in of stubs/ (SolrCloudLauncher) in its own JVM for a test and reads
 * the ZooKeeper connect string and Solr URL it prints. Its class path comes from the setting
 * solr.stub.classpath, or from the stubs module's build (stubs/target/classes and
 * stubs/target/launcher-classpath.txt, written by mvn compile in stubs/); its number of Solr
 * nodes from solr.stub.nodes (default 1).
 */
public class SolrStandIn {

  public final String zkHost;
  public final String solrUrl;
  private final Process process;
  private final File dir;

  private SolrStandIn(Process process, File dir, String zkHost, String solrUrl) {
    this.process = process;
    this.dir = dir;
    this.zkHost = zkHost;
    this.solrUrl = solrUrl;
  }

  /** The class path of stubs/'s launchers and stand-ins */
  public static String classPath() throws IOException {
    String cp = System.getProperty("solr.stub.classpath");
    if (cp == null) {
      File stubs = new File(System.getProperty("solr.stub.dir", "../stubs"));
      cp = new File(stubs, "target/classes").getPath() + File.pathSeparator
          + new String(Files.readAllBytes(Paths.get(stubs.getPath(), "target", "launcher-classpath.txt")), StandardCharsets.UTF_8).trim();
    }
    return cp;
  }

  public static SolrStandIn start() throws Exception {
    String cp = classPath();
    File dir = Files.createTempDirectory("solr-stand-in").toFile();
    List<String> cmd = new ArrayList<>();
    cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    cmd.add("-Xmx512m");
    cmd.add("-Djetty.testMode=true");
    cmd.add("-Dsolr.cloud.wait-for-updates-with-stale-state-pause=500");
    cmd.add("-cp");
    cmd.add(cp);
    cmd.add("com.ixsadex.stubs.SolrCloudLauncher");
    cmd.add("--nodes");
    cmd.add(System.getProperty("solr.stub.nodes", "1"));
    cmd.add("--dir");
    cmd.add(dir.getPath());
    // it stops by itself once this JVM has gone, whatever way this JVM ends
    cmd.add("--stopWithStdin");
    cmd.add("true");
    Process p = new ProcessBuilder(cmd).redirectError(new File(dir, "stderr.log")).start();

    String zk = null;
    String url = null;
    BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
    String line;
    while ((line = out.readLine()) != null && !line.equals("READY")) {
      if (line.startsWith("ZK_HOST=")) zk = line.substring(8);
      if (line.startsWith("SOLR_URL=") && url == null) url = line.substring(9);
    }
    if (line == null) {
      p.destroyForcibly().waitFor();
      throw new IOException("SolrCloud stand-in did not start, see " + new File(dir, "stderr.log"));
    }
    return new SolrStandIn(p, dir, zk, url);
  }

  public void stop() throws InterruptedException, IOException {
    process.destroy();
    if (!process.waitFor(20, TimeUnit.SECONDS)) {
      process.destroyForcibly().waitFor();
    }
    FileUtils.deleteQuietly(dir);
  }
}
