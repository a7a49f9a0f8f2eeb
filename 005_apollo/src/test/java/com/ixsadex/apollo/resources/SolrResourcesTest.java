package com.ixsadex.apollo.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsadex.apollo.solr.client.SolrStandIn;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Search clusters, collections and the Solr proxies through the running service,
 * against the SolrCloud stand-in.
 */
public class SolrResourcesTest {
  private static ServiceWithSolr service;

  @BeforeClass
  public static void start() throws Exception {
    service = new ServiceWithSolr();
    // the default search cluster is registered by itself once Solr answers
    assertTrue(service.waitFor("/searchCluster", "\"id\":\"default\"", 60));
  }

  @AfterClass
  public static void stop() throws Exception {
    if (service != null) {
      service.stop();
    }
  }

  @Test
  public void searchClusterLifecycle() throws Exception {
    assertTrue(call("GET", "/searchCluster/_schema", null)[1].contains("\"connectString\""));
    String zk = service.solr.zkHost;
    assertEquals("200", call("POST", "/searchCluster", "{\"id\":\"second\",\"connectString\":\"" + zk + "\"}")[0]);
    assertTrue(call("GET", "/searchCluster", null)[1].contains("\"id\":\"second\""));
    assertEquals("200", call("PUT", "/searchCluster/second", "{\"connectString\":\"" + zk + "\",\"bufferSize\":5}")[0]);
    assertTrue(call("GET", "/searchCluster/second", null)[1].contains("\"bufferSize\":5"));
    assertTrue(call("GET", "/searchCluster/second/systemInfo?all=true", null)[1].contains("\"solr-spec-version\":\"5.5.5\""));
    assertEquals("204", call("DELETE", "/searchCluster/second", null)[0]);
    assertEquals("404", call("GET", "/searchCluster/second", null)[0]);

    // a standalone Solr (the stand-in's node), validated through its core admin API
    assertEquals("200", call("POST", "/searchCluster", "{\"id\":\"single\",\"connectString\":\"" + service.solr.solrUrl + "\",\"cloud\":false}")[0]);
    assertTrue(call("GET", "/searchCluster/single/nodes", null)[1].contains("\"state\":\"active\""));
    assertTrue(call("GET", "/searchCluster/single/systemInfo", null)[1].contains("\"solr-spec-version\":\"5.5.5\""));
    assertEquals("204", call("DELETE", "/searchCluster/single", null)[0]);
  }

  // A connect string that is no Solr ZooKeeper, or none at all, is refused
  @Test
  public void badConnectStringIsRefused() throws Exception {
    String zkRoot = service.solr.zkHost.substring(0, service.solr.zkHost.indexOf('/'));
    String[] r = call("POST", "/searchCluster", "{\"id\":\"bad\",\"connectString\":\"" + zkRoot + "/nosolr\"}");
    assertEquals("400", r[0]);
    assertTrue(r[1], r[1].contains("\"httpStatus\":400"));
    r = call("POST", "/searchCluster", "{\"id\":\"bad\"}");
    assertEquals("400", r[0]);
    assertTrue(r[1], r[1].contains("connectString"));
    assertEquals("404", call("GET", "/searchCluster/bad", null)[0]);
  }

  // PUT of an unknown id creates the cluster under that id
  @Test
  public void putCreatesUnderThePathId() throws Exception {
    assertEquals("200", call("PUT", "/searchCluster/third?validate=false", "{\"connectString\":\"" + service.solr.zkHost + "\"}")[0]);
    assertEquals("200", call("GET", "/searchCluster/third", null)[0]);
    assertEquals("204", call("DELETE", "/searchCluster/third", null)[0]);
  }

  @Test
  public void collectionLifecycle() throws Exception {
    // the collections service registers itself at start, for the services that call it
    assertTrue(service.waitFor("/nodes/up", "/v1/collections\"", 30));
    String[] r = call("POST", "/collections", "{\"id\":\"a6\",\"searchClusterId\":\"default\"}");
    assertEquals(r[1], "200", r[0]);
    assertTrue(call("GET", "/collections", null)[1].contains("\"id\":\"a6\""));
    assertTrue(call("GET", "/collections/a6", null)[1].contains("\"solrParams\":{\"name\":\"a6\""));
    assertTrue(call("GET", "/searchCluster/default/nodes", null)[1].contains("\"state\":\"active\""));
    // a search cluster that a collection uses stays
    assertEquals("400", call("DELETE", "/searchCluster/default", null)[0]);

    assertEquals("204", call("DELETE", "/collections/a6?solr=true", null)[0]);
    assertEquals("404", call("GET", "/collections/a6", null)[0]);
    assertFalse(call("GET", "/solrAdmin/default/admin/collections?action=LIST&wt=json", null)[1].contains("\"a6\""));
  }

  // Names Solr can't take and unknown search clusters are refused before anything is made
  @Test
  public void invalidCollectionsAreRefused() throws Exception {
    String[] r = call("POST", "/collections", "{\"id\":\"no spaces\",\"searchClusterId\":\"default\"}");
    assertEquals("400", r[0]);
    assertTrue(r[1], r[1].contains("InvalidName"));
    assertEquals("400", call("POST", "/collections", "{\"id\":\"nocluster\",\"searchClusterId\":\"nosuch\"}")[0]);
    assertEquals("404", call("GET", "/collections/nocluster", null)[0]);
  }

  // A collection's default query and index pipelines and profiles, the query side through the
  // query pipeline services' stand-in (stubs/), which registers in the service's ZooKeeper
  @Test
  public void defaultPipelinesAreBootstrapped() throws Exception {
    Process queryServices = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
        SolrStandIn.classPath(), "com.ixsadex.stubs.QueryPipelineServicesStandIn",
        "--zk", service.solr.zkHost.substring(0, service.solr.zkHost.indexOf('/')), "--stopWithStdin").start();
    try {
      String queryUrl = null;
      BufferedReader out = new BufferedReader(new InputStreamReader(queryServices.getInputStream(), StandardCharsets.UTF_8));
      for (String line; (line = out.readLine()) != null && !line.equals("READY"); ) {
        if (line.startsWith("QUERY_URL=")) queryUrl = line.substring(10);
      }
      assertTrue(service.waitFor("/nodes/up", "\"index-profiles::v1\":[\"http", 30));
      String[] r = call("POST", "/collections?defaultPipelines=true", "{\"id\":\"a6p\",\"searchClusterId\":\"default\"}");
      assertEquals(r[1], "200", r[0]);
      assertEquals("{\"default\":\"a6p-default\"}", call("GET", "/collections/a6p/index-profiles", null)[1]);
      assertTrue(call("GET", "/index-pipelines/a6p-default", null)[1].contains("\"type\":\"solr-index\""));
      assertEquals("{\"default\":\"a6p-default\"}", ServiceWithSolr.request(queryUrl + "/collections/a6p/query-profiles", "GET", null, null)[1]);

      // an update at a stale version is refused; at the stored one it finds the default profiles in place
      String body = "{\"searchClusterId\":\"default\",\"commitWithin\":5000}";
      assertEquals("409", ServiceWithSolr.request(service.base + "/collections/a6p", "PUT", "application/json", body, "If-Match", "\"7\"")[0]);
      assertEquals("200", ServiceWithSolr.request(service.base + "/collections/a6p", "PUT", "application/json", body, "If-Match", r[2])[0]);
      assertEquals("[{\"id\":\"a6p-default\",\"stages\":[]}]", ServiceWithSolr.request(queryUrl + "/query-pipelines", "GET", null, null)[1]);
    } finally {
      queryServices.destroy();
    }
  }

  @Test
  public void solrProxies() throws Exception {
    assertEquals("200", call("POST", "/collections", "{\"id\":\"a12\",\"searchClusterId\":\"default\"}")[0]);
    // the proxy finds collections through the service's cache of them, which follows ZooKeeper
    assertTrue(service.waitFor("/solr/a12/select?q=*:*&wt=json", "\"numFound\":0", 10));
    assertEquals("200", call("POST", "/solr/a12/update?commit=true", "[{\"id\":\"d1\",\"title_s\":\"proxied\"}]")[0]);
    String found = call("GET", "/solr/a12/select?q=title_s:proxied&wt=json", null)[1];
    assertTrue(found, found.contains("\"numFound\":1"));
    assertTrue(call("GET", "/solrAdmin/default/admin/collections?action=LIST&wt=json", null)[1].contains("\"a12\""));
    assertEquals("404", call("GET", "/solr/nosuch/select?q=*:*", null)[0]);
    assertEquals("404", call("GET", "/solrAdmin/nosuch/admin/collections?action=LIST", null)[0]);
    assertEquals("204", call("DELETE", "/collections/a12?solr=true", null)[0]);
  }

  private static String[] call(String method, String path, String json) throws Exception {
    return service.call(method, path, json);
  }
}
