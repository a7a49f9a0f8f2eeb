package com.ixsadex.apollo.call.impl;

import com.codahale.metrics.MetricRegistry;
import com.ixsadex.apollo.call.Call;
import com.ixsadex.apollo.common.models.CallMethod;
import com.ixsadex.apollo.common.models.CallParams;
import com.ixsadex.apollo.component.SearchClusterComponent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.IOUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.junit.Test;

import shaded.org.codehaus.jackson.map.ObjectMapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A solr:// POST with a body (e.g. an XML update from a schedule or an RPC stage) must reach Solr
 * with its query params, not only with the body.
 */
public class SolrCallBuilderTest {

  @Test
  public void postWithBodyKeepsTheQueryParams() throws Exception {
    final AtomicReference<String> query = new AtomicReference<>();
    final AtomicReference<String> body = new AtomicReference<>();
    // Port 0 lets the OS pick a free port, which is read back through getAddress when building the
    // base URL.
    HttpServer solr = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    solr.createContext("/solr/", new HttpHandler() {
      @Override
      public void handle(HttpExchange ex) throws IOException {
        // getQuery returns null when no query is sent, which would show up as "null" after the '?'
        // and fail the checks below.
        query.set(ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getQuery());
        body.set(IOUtils.toString(ex.getRequestBody(), "UTF-8"));
        // A minimal XML reply with status 0, sent with an XML content type. The final assertion
        // looks for "status" in the returned entity.
        byte[] resp = "<response><int name=\"status\">0</int></response>".getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/xml");
        ex.sendResponseHeaders(200, resp.length);
        try (OutputStream out = ex.getResponseBody()) {
          out.write(resp);
        }
      }
    });
    solr.start();
    final String base = "http://127.0.0.1:" + solr.getAddress().getPort() + "/solr/";
    try {
      // The other collaborators are null; only getSolrServer is overridden. Collection "metrics"
      // therefore maps to a client on base + "metrics".
      SearchClusterComponent clusters = new SearchClusterComponent(null, null, null, null, new MetricRegistry(), null) {
        @Override
        public SolrClient getSolrServer(String collectionId) {
          return new HttpSolrClient(base + collectionId);
        }
      };
      // commit=true comes from the URL and commitWithin=1000 from the params map. Both must reach
      // the server together with the XML body.
      CallParams params = new CallParams("solr://metrics/update?commit=true", CallMethod.POST,
          Collections.singletonMap("commitWithin", 1000), null, "<delete><query>*:*</query></delete>");

      Call call = new SolrCallBuilder(null, clusters, new ObjectMapper()).build(params);
      Map<String, Object> res = call.execute();

      assertEquals("<delete><query>*:*</query></delete>", body.get());
      assertTrue(query.get(), query.get().startsWith("/solr/metrics/update?"));
      assertTrue(query.get(), query.get().contains("commit=true"));
      assertTrue(query.get(), query.get().contains("commitWithin=1000"));
      assertTrue(String.valueOf(res.get("entity")).contains("status"));
    } finally {
      solr.stop(0);
    }
  }
}
