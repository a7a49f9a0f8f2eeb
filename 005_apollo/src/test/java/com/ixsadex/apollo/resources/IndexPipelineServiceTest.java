/*
 * Drives the index-pipeline REST API end to end through a service started by ServiceWithSolr with
 * its own SolrCloud. start creates collection c1, stores its collection record in ZooKeeper and
 * waits until the default pipeline lists solr-index; the tests then share that service and c1 and
 * go through call, which returns status, body and ETag. Pipelines and documents appear with a
 * delay, so awaitPipeline polls a simulated empty index request until it answers 200, and found
 * polls a Solr query until one document matches.
 */
package com.ixsadex.apollo.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.codahale.metrics.MetricRegistry;
import com.google.common.collect.ImmutableListMultimap;
import com.google.inject.Injector;
import com.ixsadex.apollo.component.ClientComponent;
import com.ixsadex.apollo.component.CollectionComponent;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.SearchClusterComponent;
import com.ixsadex.apollo.component.SearchClusterStore;
import com.ixsadex.apollo.security.AuthorizationContext;
import com.ixsadex.apollo.security.GlobPermission;
import com.ixsadex.apollo.security.GlobPermissionSerializer;
import com.ixsadex.apollo.security.HttpMethod;
import com.ixsadex.apollo.solr.client.CollectionsAPI;
import com.ixsadex.apollo.solr.client.SolrCloudClient;
import com.sun.jersey.api.client.Client;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.solr.common.SolrInputDocument;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Through the running service with the SolrCloud stand-in: index pipelines, stored stages
 * and the pipeline template, into Solr collection c1.
 */
public class IndexPipelineServiceTest {

  /**
   * Shared by all tests: made once in start and stopped once in stop.
   */
  private static ServiceWithSolr svc;

  @BeforeClass
  public static void start() throws Exception {
    svc = new ServiceWithSolr();
    // The client is needed only to create c1 and is closed right after.
    try (SolrCloudClient solr = new SolrCloudClient(svc.solr.zkHost, Client.create(), new MetricRegistry())) {
      solr.createCollection(new CollectionsAPI.CreateCollectionCmd("c1", 1, 1));
    }
    // the collections service (not part of this service) would have stored this record
    String zk = svc.solr.zkHost.substring(0, svc.solr.zkHost.indexOf('/'));
    // RetryOneTime(100) retries a failed operation once after 100 ms.
    try (CuratorFramework curator = CuratorFrameworkFactory.newClient(zk, new RetryOneTime(100))) {
      curator.start();
      // creatingParentsIfNeeded also makes /lucid and /lucid/collections; commitWithin of 100 ms
      // makes indexed documents searchable quickly.
      curator.create().creatingParentsIfNeeded().forPath("/lucid/collections/c1",
          "{\"id\":\"c1\",\"searchClusterId\":\"default\",\"commitWithin\":100,\"solrParams\":{\"name\":\"c1\"}}".getBytes(StandardCharsets.UTF_8));
    }
    // If the default pipeline never appears, the whole class fails here before any test runs.
    assertTrue(svc.waitFor("/index-pipelines/default", "solr-index", 60));
  }

  @AfterClass
  public static void stop() throws Exception {
    // svc is null when its constructor failed in start, and then there is nothing to stop.
    if (svc != null) svc.stop();
  }

  /** returns {status, body, ETag} */
  private static String[] call(String method, String path, String type, Object body, String... headers) throws Exception {
    return ServiceWithSolr.request(svc.base + path, method, type, body, headers);
  }

  private static boolean found(String query) throws Exception {
    // Up to 40 tries 250 ms apart, about ten seconds, to allow for commitWithin and the async
    // indexing.
    for (int i = 0; i < 40; i++) {
      String[] r = call("GET", "/solr/c1/select?wt=json&q=" + query, null, null);
      if (r[1].contains("\"numFound\":1")) return true;
      Thread.sleep(250);
    }
    return false;
  }

  /** indexing reads pipelines (and stored stages) from ZooKeeper-fed caches, which learn of a new one a moment after it is stored */
  private static void awaitPipeline(String id) throws Exception {
    // Loops until a simulated index of an empty array through the pipeline answers 200, or until
    // 40 tries have passed.
    for (int i = 0; i < 40 && !"200".equals(call("POST", "/index-pipelines/" + id + "/collections/c1/index?simulate=true",
        "application/vnd.ixsadex-document", "[]")[0]); i++) {
      Thread.sleep(250);
    }
  }

  // Pipeline CRUD with ETag/If-Match, refresh, and indexing of each body type into Solr
  @Test
  public void indexPipelines() throws Exception {
    // the titles go to title_t, whatever else the parsers add is dropped
    String pipeline = "{\"id\":\"p1\",\"stages\":[{\"type\":\"field-mapping\",\"mappings\":["
        + "{\"source\":\"title\",\"target\":\"title_t\",\"operation\":\"move\"},"
        + "{\"source\":\"id\",\"operation\":\"keep\"}],"
        + "\"unmapped\":{\"source\":\"/.*/\",\"operation\":\"delete\"}},{\"type\":\"solr-index\"}]}";
    assertEquals("200", call("POST", "/index-pipelines", "application/json", pipeline)[0]);
    awaitPipeline("p1");
    // Element 2 of the result of call is the ETag header.
    String etag = call("GET", "/index-pipelines/p1", null, null)[2];
    // A new pipeline starts with the weak ETag of version 0.
    assertEquals("W/\"0\"", etag);
    assertEquals("200", call("PUT", "/index-pipelines/p1", "application/json", pipeline, "If-Match", etag)[0]);
    // The first PUT changed the version, so the same If-Match value now gets 409 Conflict.
    assertEquals("409", call("PUT", "/index-pipelines/p1", "application/json", pipeline, "If-Match", etag)[0]);
    assertEquals("204", call("PUT", "/index-pipelines/p1/refresh", null, null)[0]);

    String index = "/index-pipelines/p1/collections/c1/index";
    // The same pipeline indexes CSV, JSON, native document and HTML bodies, each parsed by content
    // type.
    assertEquals("200", call("POST", index, "text/csv", "id,title\ncsv1,from csv\n")[0]);
    assertEquals("200", call("POST", index, "application/json", "[{\"id\":\"json1\",\"title\":\"from json\"}]")[0]);
    assertEquals("200", call("POST", index, "application/vnd.ixsadex-document",
        "[{\"id\":\"doc1\",\"fields\":[{\"name\":\"title\",\"value\":\"from doc\"}]}]")[0]);
    String[] html = call("POST", index, "text/html", "<html><head><title>from html</title></head><body>hi</body></html>");
    // The body is the assertion message, so a failure shows the server's reply.
    assertEquals(html[1], "200", html[0]);
    assertEquals("200", call("POST", index + "?bufferDocsForSolr=true", "text/csv", "id,title\nbuf1,buffered\n")[0]);
    String[] simulated = call("POST", index + "?simulate=true", "application/vnd.ixsadex-document",
        "[{\"id\":\"sim1\",\"fields\":[{\"name\":\"title\",\"value\":\"not written\"}]}]");
    // A simulated run returns the processed documents in the body, here with title_t.
    assertTrue(simulated[1].contains("title_t"));

    assertTrue(found("id:csv1"));
    assertTrue(found("id:json1"));
    // title_t:doc matches one word of the moved title "from doc".
    assertTrue(found("title_t:doc"));
    assertTrue(found("title_t:html"));
    assertTrue(found("id:buf1"));

    // a PDF made here goes through Tika like the HTML page
    PDDocument pdf = new PDDocument();
    pdf.addPage(new PDPage());
    pdf.getDocumentInformation().setTitle("from pdf");
    ByteArrayOutputStream pdfBytes = new ByteArrayOutputStream();
    pdf.save(pdfBytes);
    pdf.close();
    assertEquals("200", call("POST", index, "application/pdf", pdfBytes.toByteArray())[0]);
    assertTrue(found("title_t:pdf"));

    // events: the links the tika-parser stage of p5 finds are indexed through p1 into c1
    assertEquals("200", call("POST", "/index-pipelines", "application/json",
        "{\"id\":\"p5\",\"stages\":[{\"type\":\"tika-parser\",\"extractHtmlLinks\":true}]}")[0]);
    awaitPipeline("p5");
    // skipParsing with the events parameters sends the links found by p5's parser as events
    // through pipeline p1 into c1.
    assertEquals("200", call("POST", "/index-pipelines/p5/collections/c1/index?skipParsing=true"
        + "&eventsCollection=c1&eventsPipeline=p1&eventTypes=links", "text/html",
        "<html><body><a href=\"http://example.com/linked\">linked</a></body></html>")[0]);
    // %22 is an encoded double quote, so the URL id is searched as one quoted value.
    assertTrue(found("id:%22http://example.com/linked%22"));
    // the simulated document, sent before the others were seen, was not written (commitWithin is 100 ms)
    Thread.sleep(1000);
    assertTrue(call("GET", "/solr/c1/select?wt=json&q=id:sim1", null, null)[1].contains("\"numFound\":0"));

    String[] debug = call("POST", "/index-pipelines/p1/collections/c1/debug?simulate=true", "application/vnd.ixsadex-document",
        "[{\"id\":\"dbg\",\"fields\":[{\"name\":\"title\",\"value\":\"x\"}]}]");
    // The debug endpoint reports per-stage output, including the field-mapping stage's title_t.
    assertTrue(debug[1], debug[1].contains("\"stageType\":\"field-mapping\"") && debug[1].contains("title_t"));

    assertEquals("204", call("DELETE", "/index-pipelines/p1", null, null)[0]);
    assertEquals("404", call("GET", "/index-pipelines/p1", null, null)[0]);
  }

  // a document still buffered when the caches are flushed (as at shutdown) is sent before the clients close
  @Test
  public void flushedCachesSendBufferedDocuments() throws Exception {
    // A second SearchClusterComponent built from the running service's bindings, with its own
    // MetricRegistry and null as the last argument.
    Injector injector = svc.injector();
    SearchClusterComponent clusters = new SearchClusterComponent(injector.getInstance(SearchClusterStore.class),
        injector.getInstance(CollectionComponent.class), injector.getInstance(ClientComponent.class),
        injector.getInstance(ConfigurationComponent.class), new MetricRegistry(), null);
    SolrInputDocument doc = new SolrInputDocument();
    doc.addField("id", "held1");
    clusters.getBufferingSolrServer("c1").add(doc, 100);
    // flushCaches must send the buffered document; found then sees it in c1.
    clusters.flushCaches();
    assertTrue(found("id:held1"));
  }

  // Stage schemas, a stored stage used by reference and tested on documents
  @Test
  public void storedStages() throws Exception {
    String[] schemas = call("GET", "/index-stages/schema", null, null);
    // The schema endpoint returns one object schema per stage type.
    for (String type : new String[]{"field-mapping", "solr-index", "csv-parser", "json-parser", "tika-parser", "logging", "set-property"}) {
      assertTrue(type, schemas[1].contains("\"" + type + "\":{\"type\":\"object\""));
    }
    assertEquals("200", call("POST", "/index-stages/instances", "application/json",
        "{\"type\":\"field-mapping\",\"id\":\"fm1\",\"mappings\":[{\"source\":\"a\",\"target\":\"b\",\"operation\":\"move\"}]}")[0]);
    // A javascript-index stage without a script is refused with 400, as in the stage tests.
    assertEquals("400", call("POST", "/index-stages/instances", "application/json", "{\"type\":\"javascript-index\"}")[0]);

    String doc = "[{\"id\":\"x\",\"fields\":[{\"name\":\"a\",\"value\":\"v\"}]}]";
    // The test endpoint runs stored stage fm1 on the document for c1; the field a comes back
    // renamed b.
    assertTrue(call("POST", "/index-stages/instances/fm1/c1/test", "application/vnd.ixsadex-document", doc)[1].contains("\"name\":\"b\""));
    // A ref stage uses stored stage fm1 by id, so p2 renames a to b the same way.
    assertEquals("200", call("POST", "/index-pipelines", "application/json", "{\"id\":\"p2\",\"stages\":[{\"type\":\"ref\",\"id\":\"fm1\"}]}")[0]);
    awaitPipeline("p2");
    assertTrue(call("POST", "/index-pipelines/p2/collections/c1/index?simulate=true", "application/vnd.ixsadex-document", doc)[1].contains("\"name\":\"b\""));
    // Running fm1 updated the ok counter of the field-mapping stage metrics.
    assertTrue(call("GET", "/index-stages/field-mapping/metrics", null, null)[1].contains("stages.index.field-mapping.ok"));

    assertEquals("204", call("DELETE", "/index-stages/instances/fm1", null, null)[0]);
    assertEquals("404", call("GET", "/index-stages/instances/fm1", null, null)[0]);
  }

  // An alias of a collection indexes into its pipeline, only with the permission for it
  @Test
  public void indexProfiles() throws Exception {
    // defaultPipelines=false leaves c3 without default pipelines, so only alias a1 links it to p3.
    assertEquals("200", call("POST", "/collections?defaultPipelines=false", "application/json",
        "{\"id\":\"c3\",\"searchClusterId\":\"default\",\"commitWithin\":100}")[0]);
    assertEquals("200", call("POST", "/index-pipelines", "application/json", "{\"id\":\"p3\",\"stages\":[{\"type\":\"solr-index\"}]}")[0]);
    awaitPipeline("p3");
    assertTrue(svc.waitFor("/collections/c3/index-profiles", "{", 60));
    // The profile body is just the pipeline id, here p3.
    assertEquals("204", call("PUT", "/collections/c3/index-profiles/a1", "application/json", "p3")[0]);
    assertEquals("p3", call("GET", "/collections/c3/index-profiles/a1", null, null)[1]);

    String doc = "[{\"id\":\"alias1\",\"fields\":[{\"name\":\"id\",\"value\":\"alias1\"}]}]";
    // A permission for POST to the index path of any collection, with {p} bound to p3.
    String allowed = GlobPermissionSerializer.writeToString(Collections.singletonList(new GlobPermission(
        Collections.singletonList(HttpMethod.POST), "/index-pipelines/{p}/collections/*/index", ImmutableListMultimap.of("p", "p3"))));
    // The same permission for p4, which does not cover alias a1's pipeline and so gets 403.
    String other = allowed.replace("p3", "p4");
    String index = "/collections/c3/index-profiles/a1/index";
    assertEquals("403", call("POST", index, "application/vnd.ixsadex-document", doc, AuthorizationContext.PERMISSIONS_HEADER, other)[0]);
    assertEquals("200", call("POST", index, "application/vnd.ixsadex-document", doc, AuthorizationContext.PERMISSIONS_HEADER, allowed)[0]);
    String[] r = null;
    // The sleep sits in the update clause, so the first query runs at once and r is set after the
    // first round.
    for (int i = 0; i < 40 && (r == null || !r[1].contains("\"numFound\":1")); i++, Thread.sleep(250)) {
      r = call("GET", "/solr/c3/select?wt=json&q=id:alias1", null, null);
    }
    assertTrue(r[1], r[1].contains("\"numFound\":1"));

    assertEquals("204", call("DELETE", "/collections/c3/index-profiles/a1", null, null)[0]);
    // With the profile deleted, the alias index path answers 404.
    assertEquals("404", call("POST", index, "application/vnd.ixsadex-document", doc)[0]);
  }

  // The default pipeline template
  @Test
  public void defaultTemplate() throws Exception {
    // The id parameter becomes the id of the returned template, whose first stage is solr-index.
    String[] r = call("GET", "/pipeline-templates/index/default?id=t1", null, null);
    assertTrue(r[1], r[1].startsWith("{\"id\":\"t1\",\"stages\":[{\"type\":\"solr-index\""));
  }
}
