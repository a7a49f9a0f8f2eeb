/*
 * The constructor starts the HTTP server before registering in Curator discovery, so baseUrl and
 * the registered port carry the port actually bound even when 0 was asked. Each registration's
 * payload is a descriptor map, and DescriptorSerializer adds an "@class" entry to it. Requests are
 * routed by splitting the path after /api/v1/ into segments and matching on segment count and
 * verb. Both in-memory maps are read and written only under synchronized(this). A POSTed pipeline
 * is keyed by its body's "id", so posting an id again replaces it while keeping its first
 * insertion position. A profile body is stored as a raw string. Any case that leaves the answer
 * null with status 200, such as an unknown pipeline id or an unmatched route, becomes a JSON 404.
 * A PUT gets 204 with no body, since -1 is passed as the response length. main requires --zk and,
 * with --stopWithStdin, exits once standard input ends.
 */
package com.ixsadex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.curator.x.discovery.ServiceDiscovery;
import org.apache.curator.x.discovery.ServiceDiscoveryBuilder;
import org.apache.curator.x.discovery.ServiceInstance;
import org.apache.curator.x.discovery.UriSpec;
import org.apache.curator.x.discovery.details.InstanceSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stands in for the query pipeline services of the larger platform, which this repository does not
 * hold: "query-pipelines", "query-profiles" and "query-pipeline-templates". It registers the three
 * in the API service's service discovery in ZooKeeper as the service registers its own resources
 * (Curator discovery under /services of the curator namespace, names "name::v1", URI of the
 * resource, ResourceDescriptor payload) and serves, on 127.0.0.1 under /api/v1, only what the
 * service's CollectionManager calls: list and create query pipelines (kept in memory as sent; read
 * back by id), list and add a collection's query profiles, and the "search-defaults" template (a
 * pipeline with the asked id and no stages: this repository has no query stages).
 * Prints QUERY_URL=... and READY when registered.
 * Usage: QueryPipelineServicesStandIn --zk host:port [--namespace lucid] [--port 0] [--stopWithStdin]
 */
public class QueryPipelineServicesStandIn {
  private static final ObjectMapper MAPPER = new ObjectMapper();
  private final Map<String, Object> pipelines = new LinkedHashMap<>();
  private final Map<String, Map<String, String>> profiles = new LinkedHashMap<>();
  private final HttpServer server;

  public QueryPipelineServicesStandIn(int port, String zk, String namespace) throws Exception {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    server.createContext("/api/v1/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        try {
          answer(exchange);
        } finally {
          exchange.close();
        }
      }
    });
    server.start();

    CuratorFramework curator = CuratorFrameworkFactory.builder().connectString(zk).namespace(namespace)
        .retryPolicy(new ExponentialBackoffRetry(1000, 3)).build();
    curator.start();
    ServiceDiscovery<Map<String, Object>> discovery = ServiceDiscoveryBuilder.builder((Class<Map<String, Object>>) (Class) Map.class)
        .basePath("/services").client(curator).serializer(new DescriptorSerializer()).build();
    discovery.start();
    String base = baseUrl();
    register(discovery, "query-pipelines", base + "/query-pipelines",
        method(base + "/query-pipelines", "listPipelines", "GET", false),
        method(base + "/query-pipelines/{id}", "getPipeline", "GET", false, "id"),
        method(base + "/query-pipelines", "createPipeline", "POST", true));
    String profilesUri = base + "/collections/{collection}/query-profiles";
    register(discovery, "query-profiles", profilesUri,
        method(profilesUri, "listProfiles", "GET", false, "collection"),
        method(profilesUri + "/{alias}", "addProfile", "PUT", true, "collection", "alias"));
    Map<String, Object> template = method(base + "/pipeline-templates/query/search-defaults", "getSearchDefaultsTemplate", "GET", false);
    template.put("queryParams", Collections.singletonList("id"));
    register(discovery, "query-pipeline-templates", base + "/pipeline-templates/query", template);
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1";
  }

  private void register(ServiceDiscovery<Map<String, Object>> discovery, String name, String uri, Map<String, Object>... methods)
      throws Exception {
    Map<String, Object> descriptor = new LinkedHashMap<>();
    descriptor.put("name", getClass().getName());
    descriptor.put("uri", uri);
    descriptor.put("baseApiUri", baseUrl());
    descriptor.put("methods", Arrays.asList(methods));
    discovery.registerService(ServiceInstance.<Map<String, Object>>builder().name(name + "::v1").address("127.0.0.1")
        .port(server.getAddress().getPort()).payload(descriptor).uriSpec(new UriSpec(uri)).build());
  }

  private static Map<String, Object> method(String uri, String name, String verb, boolean hasEntity, String... pathParams) {
    Map<String, Object> method = new LinkedHashMap<>();
    method.put("uri", uri);
    method.put("name", name);
    method.put("verb", verb);
    method.put("pathParams", Arrays.asList(pathParams));
    method.put("queryParams", Collections.emptyList());
    method.put("hasEntity", hasEntity);
    return method;
  }

  private void answer(HttpExchange exchange) throws IOException {
    List<String> path = Arrays.asList(exchange.getRequestURI().getPath().substring("/api/v1/".length()).split("/"));
    String verb = exchange.getRequestMethod();
    Object answer = null;
    int status = 200;
    synchronized (this) {
      if (path.get(0).equals("query-pipelines") && path.size() == 1 && verb.equals("GET")) {
        answer = pipelines.values();
      } else if (path.get(0).equals("query-pipelines") && path.size() == 1 && verb.equals("POST")) {
        answer = MAPPER.readValue(exchange.getRequestBody(), Map.class);
        pipelines.put((String) ((Map) answer).get("id"), answer);
      } else if (path.get(0).equals("query-pipelines") && path.size() == 2 && verb.equals("GET")) {
        answer = pipelines.get(path.get(1));
      } else if (path.get(0).equals("collections") && path.size() == 3 && path.get(2).equals("query-profiles") && verb.equals("GET")) {
        answer = profiles.containsKey(path.get(1)) ? profiles.get(path.get(1)) : Collections.emptyMap();
      } else if (path.get(0).equals("collections") && path.size() == 4 && path.get(2).equals("query-profiles") && verb.equals("PUT")) {
        if (!profiles.containsKey(path.get(1))) {
          profiles.put(path.get(1), new LinkedHashMap<String, String>());
        }
        profiles.get(path.get(1)).put(path.get(3), SlackWebhookStandIn.read(exchange.getRequestBody()));
        status = 204;
      } else if (path.equals(Arrays.asList("pipeline-templates", "query", "search-defaults")) && verb.equals("GET")) {
        String query = exchange.getRequestURI().getRawQuery();
        String id = query != null && query.startsWith("id=") ? URLDecoder.decode(query.substring(3), "UTF-8") : null;
        Map<String, Object> pipeline = new LinkedHashMap<>();
        pipeline.put("id", id);
        pipeline.put("stages", Collections.emptyList());
        answer = pipeline;
      }
    }
    if (status == 200 && answer == null) {
      status = 404;
      Map<String, Object> error = new LinkedHashMap<>();
      error.put("httpStatus", 404);
      error.put("code", "NotFound");
      error.put("errorMessage", "No " + verb + " " + exchange.getRequestURI().getPath() + " here");
      answer = error;
    }
    byte[] bytes = answer == null ? new byte[0] : MAPPER.writeValueAsBytes(answer);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /**
   * Curator's JSON form of an instance, whose payload names the service's ResourceDescriptor class,
   * so the service's discovery (Curator's own serializer) reads it as one of its descriptors.
   */
  private static class DescriptorSerializer implements InstanceSerializer<Map<String, Object>> {
    @Override
    public byte[] serialize(ServiceInstance<Map<String, Object>> instance) throws Exception {
      ObjectNode node = MAPPER.valueToTree(instance);
      ObjectNode payload = node.putObject("payload");
      payload.put("@class", "com.ixsadex.apollo.common.models.ResourceDescriptor");
      payload.putAll((ObjectNode) MAPPER.valueToTree(instance.getPayload()));
      return MAPPER.writeValueAsBytes(node);
    }

    @Override
    public ServiceInstance<Map<String, Object>> deserialize(byte[] bytes) {
      throw new UnsupportedOperationException("the stand-in only registers");
    }
  }

  public static void main(String[] args) throws Exception {
    int port = 0;
    String zk = null;
    String namespace = "lucid";
    for (int i = 0; i + 1 < args.length; i++) {
      if ("--port".equals(args[i])) port = Integer.parseInt(args[i + 1]);
      if ("--zk".equals(args[i])) zk = args[i + 1];
      if ("--namespace".equals(args[i])) namespace = args[i + 1];
    }
    if (zk == null) {
      throw new IllegalArgumentException("--zk host:port (the API service's curator.zk.connect) is needed");
    }
    QueryPipelineServicesStandIn standIn = new QueryPipelineServicesStandIn(port, zk, namespace);
    System.out.println("QUERY_URL=" + standIn.baseUrl());
    System.out.println("READY");
    System.out.flush();
    if (Arrays.asList(args).contains("--stopWithStdin")) {
      while (System.in.read() != -1) {
        // nothing is read from it: it only tells when the starting JVM has gone
      }
      System.exit(0);
    }
  }
}
