package com.ixsadex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Slack incoming webhook (the messaging service's "slack" messages). Listens on
 * 127.0.0.1; a POST to /hook is kept and answered 200 "ok" as Slack does; a GET on /hook answers
 * the bodies received so far as a JSON array. Prints SLACK_URL=... and READY when listening.
 * Usage: SlackWebhookStandIn [--port N] [--stopWithStdin] (port 0, the default, picks a free port;
 * --stopWithStdin stops it when its standard input closes, i.e. the JVM that started it ended).
 */
public class SlackWebhookStandIn {
  private final List<String> received = new ArrayList<>();
  private final HttpServer server;

  public SlackWebhookStandIn(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    server.createContext("/hook", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        String answer;
        if ("POST".equals(exchange.getRequestMethod())) {
          synchronized (received) {
            received.add(read(exchange.getRequestBody()));
          }
          answer = "ok";
        } else {
          StringBuilder json = new StringBuilder("[");
          synchronized (received) {
            for (String body : received) {
              json.append(json.length() > 1 ? "," : "").append(body);
            }
          }
          answer = json.append(']').toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(bytes);
        }
      }
    });
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/hook";
  }

  static String read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  public static void main(String[] args) throws Exception {
    int port = 0;
    for (int i = 0; i + 1 < args.length; i++) {
      if ("--port".equals(args[i])) port = Integer.parseInt(args[i + 1]);
    }
    SlackWebhookStandIn standIn = new SlackWebhookStandIn(port);
    System.out.println("SLACK_URL=" + standIn.url());
    System.out.println("READY");
    System.out.flush();
    if (java.util.Arrays.asList(args).contains("--stopWithStdin")) {
      while (System.in.read() != -1) {
        // nothing is read from it: it only tells when the starting JVM has gone
      }
      System.exit(0);
    }
  }
}
