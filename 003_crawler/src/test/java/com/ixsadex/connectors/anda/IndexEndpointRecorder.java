package com.ixsadex.connectors.anda;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import shaded.org.codehaus.jackson.JsonNode;
import shaded.org.codehaus.jackson.map.ObjectMapper;

/**
 * Stands in for the API service's index-pipeline endpoints on 127.0.0.1: GET and POST of pipelines (a pipeline
 * exists once posted), and POST of documents to .../index; it keeps what it got (with what an observer saw then).
 */
public class IndexEndpointRecorder implements Closeable {

  private final HttpServer server;
  /**
   * IDs taken from the id field of pipelines posted to the base path.
   */
  private final Set<String> pipelines = Collections.synchronizedSet(new HashSet<String>());
  public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  public final List<JsonNode> pipelinesPosted = Collections.synchronizedList(new ArrayList<JsonNode>());
  public final List<JsonNode> posted = Collections.synchronizedList(new ArrayList<JsonNode>());
  public final List<Object> observedAtIndex = Collections.synchronizedList(new ArrayList<Object>());
  public volatile Callable<Object> observer;

  public IndexEndpointRecorder() throws IOException {
    // Port 0 lets the system pick a free port; getURL reports it.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/api/v1/index-pipelines", new HttpHandler() {
      @Override
      public void handle(HttpExchange ex) throws IOException {
        // Path relative to the context: "/c1" for pipeline c1, and "" for the base path.
        String path = ex.getRequestURI().getPath().substring("/api/v1/index-pipelines".length());
        requests.add(ex.getRequestMethod() + " " + path);
        // 204 with no body is the answer for document posts.
        int code = 204;
        try {
          if ("GET".equals(ex.getRequestMethod())) {
            // substring(1) drops the leading slash; a GET on the base path throws there and ends
            // up as 500.
            code = pipelines.contains(path.substring(1)) ? 200 : 404;
          } else {
            JsonNode body = new ObjectMapper().readTree(read(ex.getRequestBody()));
            if (path.isEmpty()) {
              pipelinesPosted.add(body);
              pipelines.add(body.get("id").getTextValue());
              // A created pipeline is answered with 200, unlike document posts.
              code = 200;
            } else {
              posted.add(body);
              if (observer != null) {
                observedAtIndex.add(observer.call());
              }
            }
          }
        } catch (Exception e) {
          // A JSON parse failure or an observer exception gives 500; the request has already been
          // recorded by then.
          code = 500;
        }
        // A length of -1 sends headers only, with no response body.
        ex.sendResponseHeaders(code, -1);
        ex.close();
      }
    });
    server.start();
  }

  public String getURL() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1";
  }

  /** @return the IDs of the documents posted for indexing that have the command (null: no command) */
  public List<String> indexedIDs(String command) {
    List<String> ids = new ArrayList<String>();
    synchronized (posted) {
      for (JsonNode body : posted) {
        // Each posted body is iterated as an array of documents.
        for (JsonNode doc : body) {
          JsonNode commands = doc.get("commands");
          // A null command matches documents without commands; otherwise the serialized commands
          // must contain the quoted name, e.g. "\"delete\"".
          boolean has = command == null ? commands == null
              : commands != null && commands.toString().contains("\"" + command + "\"");
          if (has && doc.has("id")) {
            ids.add(doc.get("id").getTextValue());
          }
        }
      }
    }
    // Sorted, so tests can compare IDs regardless of the order in which they were posted.
    Collections.sort(ids);
    return ids;
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    // Reads until read returns -1 at the end of the stream.
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
