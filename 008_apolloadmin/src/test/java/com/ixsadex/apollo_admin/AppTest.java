package com.ixsadex.apollo_admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The servlet and listener start the app in Jetty, and GET /api shows its status. */
public class AppTest extends AppTestBase {
  @Test
  public void statusIsServed() throws Exception {
    String[] r = call("GET", "/api", null);
    assertEquals(r[1], "200", r[0]);
    assertTrue(r[1], r[1].contains("\"zookeeper\":true"));
    assertTrue(r[1], r[1].contains("\"ok\":false"));
    assertTrue(r[1], r[1].contains("\"version\":\"local\""));
  }
}
