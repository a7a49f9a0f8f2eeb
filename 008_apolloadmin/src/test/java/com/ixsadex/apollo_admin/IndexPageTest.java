package com.ixsadex.apollo_admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The UI's index page is served at the root, without login. */
public class IndexPageTest extends AppTestBase {
  @Test
  public void indexPageIsServed() throws Exception {
    String[] r = call("GET", "/", null);
    assertEquals("200", r[0]);
    assertTrue(r[1], r[1].contains("<title>Apollo admin</title>"));
  }
}
