/*
 * Runs a second Jetty server as a backend and registers it in the test ZooKeeper through Curator
 * service discovery. It then drives the app's proxy routes and checks what the backend received
 * and sent back. Backend GETs echo the request path and the fusion-auth-permissions header as
 * JSON, except /bin, which returns fixed bytes; PUTs echo the content type, the Content-Length and
 * the body. The registration may take time to reach the app, so the first proxied GET is retried.
 * Finally, a user created with no role names must get 403 from the proxy.
 */
package com.ixsadex.apollo_admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsadex.apollo.common.models.ResourceDescriptor;
import com.ixsadex.apollo.common.models.ResourceMethodDescriptor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.x.discovery.ServiceDiscovery;
import org.apache.curator.x.discovery.ServiceDiscoveryBuilder;
import org.apache.curator.x.discovery.ServiceInstance;
import org.apache.curator.x.discovery.UriSpec;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

/**
 * /api/apollo/... reaches the API service registered in ZooKeeper (here a small service that
 * echoes what it gets), with the caller's permissions, content type and body (JSON as JSON, other
 * bodies with their length), and its answer's bytes come back as sent; a user without the permission gets 403.
 */
public class ProxyHttpTest extends AppTestBase {
  @Test
  public void proxiesWithPermissions() throws Exception {
    // Compared byte for byte at the end, so the proxy must pass the body through unchanged.
    final byte[] bin = {(byte) 0xff, 0, (byte) 0xc3, (byte) 0x80, (byte) 0x9f};
    Server api = new Server(new InetSocketAddress("127.0.0.1", 0));
    ServletContextHandler handler = new ServletContextHandler();
    handler.addServlet(new ServletHolder(new HttpServlet() {
      protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (req.getRequestURI().endsWith("/bin")) {
          resp.getOutputStream().write(bin);
          return;
        }
        resp.setContentType("application/json");
        // The header is inserted into the JSON as it is, so the response is valid JSON only if the
        // header holds JSON.
        resp.getWriter().write("{\"path\":\"" + req.getRequestURI() + "\",\"perms\":" + req.getHeader("fusion-auth-permissions") + "}");
      }

      protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.setContentType("text/plain;charset=UTF-8");
        // Reading every byte and decoding it as UTF-8 lets the assertions check both the body text
        // and the Content-Length.
        resp.getWriter().write(req.getContentType() + "|" + req.getHeader("Content-Length") + "|" + new String(req.getInputStream().readAllBytes(), "UTF-8"));
      }
    }), "/*");
    api.setHandler(handler);
    api.start();
    int port = ((ServerConnector) api.getConnectors()[0]).getLocalPort();
    // A separate Curator client writes the registration into the same ZooKeeper the app uses;
    // RetryOneTime(100) retries once, after 100 ms.
    CuratorFramework client = CuratorFrameworkFactory.newClient("127.0.0.1:" + zk.getLocalPort(), new RetryOneTime(100));
    client.start();
    ServiceDiscovery<ResourceDescriptor> discovery = ServiceDiscoveryBuilder.builder(ResourceDescriptor.class)
        .basePath("/services").client(client).build();
    discovery.start();
    // A URL template with an {id} path parameter, plus a name and an HTTP verb for each method the
    // service offers.
    ResourceMethodDescriptor get = new ResourceMethodDescriptor("http://127.0.0.1:" + port + "/api/v1/collections/{id}", "getCollection", "GET",
        Arrays.asList("id"), Collections.<String>emptyList(), false);
    ResourceMethodDescriptor put = new ResourceMethodDescriptor("http://127.0.0.1:" + port + "/api/v1/collections/{id}", "putCollection", "PUT",
        Arrays.asList("id"), Collections.<String>emptyList(), false);
    // The payload lists both methods; the base URL and uriSpec point at the backend's port.
    discovery.registerService(ServiceInstance.<ResourceDescriptor>builder().name("collections::v1").address("127.0.0.1").port(port)
        .payload(new ResourceDescriptor("collections", "http://127.0.0.1:" + port + "/api/v1/collections", "http://127.0.0.1:" + port + "/api/v1", Arrays.asList(get, put)))
        .uriSpec(new UriSpec("http://127.0.0.1:" + port + "/api/v1/collections")).build());
    try {
      setupAndLogin();
      String[] r = call("GET", "/api/apollo/collections/c1", null);
      // Up to 40 retries 500 ms apart, so about 20 seconds, for the registration to become visible
      // to the app.
      for (int i = 0; i < 40 && !"200".equals(r[0]); i++) {
        Thread.sleep(500);
        r = call("GET", "/api/apollo/collections/c1", null);
      }
      assertEquals(r[1], "200", r[0]);
      assertTrue(r[1], r[1].contains("\"path\":\"/api/v1/collections/c1\"") && r[1].contains("\"path\":\"/**\""));
      // This route names the backend instance by its host:port instead of by the service.
      r = call("GET", "/api/apollo-nodes/127.0.0.1:" + port + "/collections/c2", null);
      assertTrue(r[1], r[1].contains("/api/v1/collections/c2"));
      // Sent without call(), so the body is read as raw bytes instead of a string.
      assertArrayEquals(bin, http.send(HttpRequest.newBuilder(URI.create(base + "/api/apollo/collections/bin")).build(), HttpResponse.BodyHandlers.ofByteArray()).body());
      // The JSON string "hé" is 5 bytes in UTF-8 (two quotes, h, and two bytes for é), so the
      // backend must see Content-Length 5.
      r = call("PUT", "/api/apollo/collections/c1", "\"h\u00e9\"");
      assertTrue(r[1], r[1].startsWith("application/json") && r[1].endsWith("|5|\"h\u00e9\""));
      HttpRequest text = HttpRequest.newBuilder(URI.create(base + "/api/apollo/collections/c1")).header("Content-Type", "text/plain")
          .PUT(HttpRequest.BodyPublishers.ofString("a b")).build();
      // A non-JSON body is forwarded with its own type and its length, here 3 bytes.
      assertEquals("text/plain|3|a b", http.send(text, HttpResponse.BodyHandlers.ofString()).body());

      assertEquals("201", call("POST", "/api/users", "{\"username\":\"carl\",\"password\":\"Carl-pw123\",\"realmName\":\"native\"}")[0]);
      // Logging out and back in as the new user drops the admin's permissions from the session.
      call("DELETE", "/api/session", null);
      assertEquals("200", call("POST", "/api/session", "{\"username\":\"carl\",\"password\":\"Carl-pw123\"}")[0]);
      assertEquals("403", call("GET", "/api/apollo/collections/c1", null)[0]);
    } finally {
      // Discovery is closed before the Curator client it uses.
      discovery.close();
      client.close();
      api.stop();
    }
  }
}
