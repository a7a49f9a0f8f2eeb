package com.ixsadex.apollo.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.codahale.metrics.MetricRegistry;
import com.ixsadex.apollo.solr.client.CollectionsAPI;
import com.ixsadex.apollo.solr.client.SolrCloudClient;
import com.ixsadex.apollo.usage.UsageMonitor;
import com.sun.jersey.api.client.Client;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Through the running service with a two-node SolrCloud stand-in: introspection and
 * nodes, registration, usage, audit into audit_logs and application logs into logs; and the
 * settings those jobs read (ZooKeeper namespace, audit collection shards, metric units).
 */
public class OperationsServiceTest {

  private static final String[] SETTINGS = {"com.ixsadex.apollo.auditlog.enabled", "com.ixsadex.apollo.log.enabled",
    "com.ixsadex.apollo.solr.commitWithin", "usageMonitor", "usageMonitor.testMode", "curator.namespace",
    "com.ixsadex.apollo.solr.log.audit_logs.numShards", "metrics.rate-unit", "metrics.duration-unit", "solr.stub.nodes"};
  private static final List<String> logged = new CopyOnWriteArrayList<>();
  private static ServiceWithSolr svc;
  private static AbstractAppender capture;

  @BeforeClass
  public static void start() throws Exception {
    capture = new AbstractAppender("operations-test", null, null) {
      @Override
      public void append(LogEvent event) {
        logged.add(event.getMessage().getFormattedMessage());
      }
    };
    capture.start();
    ((Logger) LogManager.getRootLogger()).addAppender(capture);
    Map<String, String> settings = new HashMap<>();
    // audit and Solr logging keep their defaults (on), so /configurations can switch them live
    settings.put(SETTINGS[0], null);
    settings.put(SETTINGS[1], null);
    settings.put(SETTINGS[2], "200");
    settings.put(SETTINGS[3], "true");
    settings.put(SETTINGS[4], "true");
    // not the default namespace, so clients must look services up where they are registered
    settings.put(SETTINGS[5], "ops");
    // one shard for audit_logs; logs keeps its default of one per Solr node
    settings.put(SETTINGS[6], "1");
    settings.put(SETTINGS[7], "minutes");
    settings.put(SETTINGS[8], "milliseconds");
    System.setProperty(SETTINGS[9], "2");
    svc = new ServiceWithSolr(settings);
    try (SolrCloudClient solr = new SolrCloudClient(svc.solr.zkHost, Client.create(), new MetricRegistry())) {
      solr.createCollection(new CollectionsAPI.CreateCollectionCmd("c1", 1, 1));
    }
    String zk = svc.solr.zkHost.substring(0, svc.solr.zkHost.indexOf('/'));
    try (CuratorFramework curator = CuratorFrameworkFactory.newClient(zk, new RetryOneTime(100))) {
      curator.start();
      curator.create().creatingParentsIfNeeded().forPath("/ops/collections/c1",
          "{\"id\":\"c1\",\"searchClusterId\":\"default\",\"commitWithin\":100,\"solrParams\":{\"name\":\"c1\"}}".getBytes(StandardCharsets.UTF_8));
    }
    assertTrue(svc.waitFor("/index-pipelines/default", "solr-index", 60));
    // the cluster usage reads the registration service, which service discovery finds a moment after the
    // start, and counts the documents of every Solr collection once audit_logs and logs (made at the start) answer
    assertTrue(waitForSolr("audit_logs/select?wt=json&q=*:*", "\"numFound\""));
    assertTrue(waitForSolr("logs/select?wt=json&q=*:*", "\"numFound\""));
    assertTrue(svc.waitFor("/usage?includeServerInfo=false", "\"name\":\"solr.docs\"", 60));
  }

  @AfterClass
  public static void stop() throws Exception {
    ((Logger) LogManager.getRootLogger()).removeAppender(capture);
    for (String key : SETTINGS) {
      System.clearProperty(key);
    }
    if (svc != null) svc.stop();
  }

  // An indexing request becomes a document in audit_logs; internal requests only once enabled
  @Test
  public void indexingRequestsAreAudited() throws Exception {
    // auditing starts once its collection is created: ping until a call is recorded
    for (int i = 0; i < 60 && !solr("audit_logs/select?wt=json&q=*:*").matches("(?s).*\"numFound\":[1-9].*"); i++) {
      call("GET", "/system/ping", null);
      Thread.sleep(500);
    }
    String docs = "[{\"id\":\"a16\",\"title_s\":\"audited\"}]";
    assertEquals("200", call("POST", "/index-pipelines/default/collections/c1/index?marker=int1", docs, "fusion-audit-origin", "internal")[0]);
    assertEquals("200", call("POST", "/index-pipelines/default/collections/c1/index?marker=ext1", docs)[0]);
    assertTrue(waitForSolr("audit_logs/select?wt=json&q=request.query_param.marker_ss:ext1",
        "\"request.path_s\":\"index-pipelines/default/collections/c1/index\""));
    assertFalse(svc.solr.solrUrl, solr("audit_logs/select?wt=json&q=request.query_param.marker_ss:int1").contains("int1"));

    assertEquals("204", call("PUT", "/configurations/com.ixsadex.apollo.auditlog.internal.enabled", "true")[0]);
    assertTrue(svc.waitFor("/configurations/com.ixsadex.apollo.auditlog.internal.enabled", "true", 10));
    call("POST", "/index-pipelines/default/collections/c1/index?marker=int2", docs, "fusion-audit-origin", "internal");
    assertTrue(waitForSolr("audit_logs/select?wt=json&q=request.query_param.marker_ss:int2", "\"response.status_i\":200"));

    // the clean-up task, rescheduled live, deletes what is older than keep_for
    call("PUT", "/configurations/com.ixsadex.apollo.auditlog.clean_up.keep_for", "1SECONDS");
    call("PUT", "/configurations/com.ixsadex.apollo.auditlog.clean_up.schedule", "1");
    assertTrue(waitForSolr("audit_logs/select?wt=json&q=request.query_param.marker_ss:ext1", "\"numFound\":0,"));
  }

  // the solr.log settings of the audit collection are read: one shard where the logs collection gets one per node
  @Test
  public void auditCollectionTakesConfiguredShards() throws Exception {
    assertTrue(waitForSolr("admin/collections?action=LIST&wt=json", "\"logs\""));
    assertTrue(waitForSolr("admin/collections?action=LIST&wt=json", "\"audit_logs\""));
    assertTrue(solr("admin/collections?action=CLUSTERSTATUS&collection=logs&wt=json").contains("\"shard2\""));
    String audit = solr("admin/collections?action=CLUSTERSTATUS&collection=audit_logs&wt=json");
    assertTrue(audit, audit.contains("\"shard1\"") && !audit.contains("\"shard2\""));
  }

  // metrics.rate-unit and metrics.duration-unit set the units of /system/metrics
  @Test
  public void systemMetricsTakeConfiguredUnits() throws Exception {
    String timer = call("GET", "/system/metrics?pattern=.*remote.dispatch.timer", null)[1];
    assertTrue(timer, timer.contains("\"units\":\"events/minute\"") && timer.contains("\"duration_units\":\"milliseconds\""));
  }

  // A log line goes to the logs collection until logging is switched off; the level filters live
  @Test
  public void logLinesGoToSolrUntilSwitchedOff() throws Exception {
    assertTrue(waitForSolr("admin/collections?action=LIST&wt=json", "\"logs\""));
    assertTrue(logged("a17first", "INFO"));
    assertTrue(waitForSolr("logs/select?wt=json&q=message_t:a17first", "\"level_s\":\"INFO\""));

    assertEquals("204", call("PUT", "/configurations/com.ixsadex.apollo.log.level", "WARN")[0]);
    awaitApplied("Enabling logging application exceptions in Solr collection");
    assertTrue(logged("a17info", "INFO"));
    assertTrue(logged("a17warn", "WARN"));
    assertTrue(waitForSolr("logs/select?wt=json&q=message_t:a17warn", "a17warn"));
    assertFalse(solr("logs/select?wt=json&q=message_t:a17info").contains("a17info"));

    assertEquals("204", call("PUT", "/configurations/com.ixsadex.apollo.log.enabled", "false")[0]);
    awaitApplied("Disabling logging application exceptions in Solr collection");
    assertTrue(logged("a17off", "WARN"));
    Thread.sleep(1000);
    assertFalse(solr("logs/select?wt=json&q=message_t:a17off").contains("a17off"));
  }

  // Cluster metrics with Solr counts, local counters, the monitor started on the leader in test mode
  @Test
  public void usageMetricsAndCounters() throws Exception {
    assertEquals("204", call("PUT", "/usage/counters/a15.clicks", "3")[0]);
    call("PUT", "/usage/counters/a15.clicks", "2");
    assertEquals("5", call("GET", "/usage/counters/a15.clicks", null)[1]);
    assertTrue(call("GET", "/usage/counters", null)[1].contains("a15.clicks"));
    assertTrue(svc.waitFor("/usage?local=true&includeServerInfo=false", "\"value\":5", 5));
    assertEquals("400", call("PUT", "/usage/counters/a15.clicks", "\"many\"")[0]);

    String clusterId = call("GET", "/usage/id", null)[1];
    assertTrue(clusterId, clusterId.length() > 10);
    String usage = call("GET", "/usage", null)[1];
    assertTrue(usage, usage.contains("\"name\":\"solr.collections\"") && usage.contains("\"name\":\"solr.docs\"")
        && usage.contains("\"name\":\"nodes\"") && usage.contains("\"name\":\"a15.clicks\"") && usage.contains(clusterId.replace("\"", "")));

    for (int i = 0; i < 40 && !logged.contains("Starting IxsaDex Usage Monitor in test mode"); i++) {
      Thread.sleep(250);
    }
    assertTrue(logged.contains("Starting IxsaDex Usage Monitor in test mode"));
    svc.injector().getInstance(UsageMonitor.class).report();
    boolean reported = false;
    for (String line : logged) {
      reported |= line.startsWith("Metrics to report: ") && line.contains("solr.collections");
    }
    assertTrue(reported);
  }

  // The registration record is written and read back, and shows in the cluster usage
  @Test
  public void registrationIsReadBack() throws Exception {
    assertEquals("{}", call("GET", "/registration", null)[1]);
    assertEquals("204", call("PUT", "/registration", "{\"company\":\"a14 corp\",\"seats\":4}")[0]);
    assertEquals("{\"company\":\"a14 corp\",\"seats\":4}", call("GET", "/registration", null)[1]);
    assertTrue(call("GET", "/usage?includeServerInfo=false", null)[1].contains("\"name\":\"company\",\"type\":\"GAUGE\",\"value\":\"a14 corp\""));
  }

  // Registered services with their methods, one service, this app's own, and the nodes
  @Test
  public void introspectionAndNodes() throws Exception {
    assertTrue(svc.waitFor("/introspect", "\"registration::v1\"", 10));
    String all = call("GET", "/introspect", null)[1];
    assertTrue(all, all.contains("\"usage::v1\"") && all.contains("\"uri\":\"/nodes/hosts\""));
    // services are registered under their name and API version
    String one = call("GET", "/introspect/registration::v1", null)[1];
    assertTrue(one, one.contains("\"uri\":\"/registration\"") && one.contains("\"verb\":\"PUT\""));
    assertEquals("404", call("GET", "/introspect/nosuchservice", null)[0]);
    String local = call("GET", "/introspect?local=true", null)[1];
    assertTrue(local, local.contains("\"introspect\"") && local.contains("\"name\":\"getServiceInstance\""));

    String node = svc.base.replace("/api/v1", "");
    assertTrue(call("GET", "/nodes/up", null)[1].contains(svc.base + "/nodes"));
    assertTrue(call("GET", "/nodes/hosts", null)[1].contains(node.replace("http://", "")));
    assertTrue(call("GET", "/nodes/upByHost", null)[1].contains("\"registration::v1\""));
  }

  /** waits until the logging component logs that it applies a change, then for the change itself */
  private static void awaitApplied(String message) throws Exception {
    int before = logged.lastIndexOf("a17first");
    for (int i = 0; i < 40 && logged.lastIndexOf(message) < before; i++) {
      Thread.sleep(250);
    }
    assertTrue(message, logged.lastIndexOf(message) > before);
    Thread.sleep(1000);
  }

  private static boolean logged(String message, String level) throws Exception {
    return "204".equals(call("PUT", "/system/logging/test?logLevel=" + level + "&message=" + message, null)[0]);
  }

  private static boolean waitForSolr(String path, String expected) throws Exception {
    for (int i = 0; i < 120; i++) {
      if (solr(path).contains(expected)) {
        return true;
      }
      Thread.sleep(250);
    }
    return false;
  }

  private static String solr(String path) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(svc.solr.solrUrl + "/" + path + "&omitHeader=true").openConnection();
    return c.getResponseCode() == 200 ? read(c.getInputStream()) : "";
  }

  /** returns {status, body} */
  private static String[] call(String method, String path, String json, String... headers) throws Exception {
    return ServiceWithSolr.request(svc.base + path, method, "application/json", json, headers);
  }

  private static String read(InputStream is) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
    is.close();
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }
}
