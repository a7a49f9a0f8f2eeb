/*
 * Needs an admin session: after login, POST and DELETE on /api/repl must each return 200 with the
 * matching started flag.
 */
package com.ixsadex.apollo_admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** POST /api/repl starts the REPL server and DELETE /api/repl stops it. */
public class ReplHttpTest extends AppTestBase {
  @Test
  public void startsAndStopsRepl() throws Exception {
    setupAndLogin();
    String[] r = call("POST", "/api/repl", null);
    assertEquals(r[1], "200", r[0]);
    assertTrue(r[1], r[1].contains("\"started\":true"));
    r = call("DELETE", "/api/repl", null);
    assertEquals(r[1], "200", r[0]);
    assertTrue(r[1], r[1].contains("\"started\":false"));
  }
}
