/*
 * Walks through a session: no session gives 401, a wrong password gives 401, and the right
 * password gives a session that shows the user without the hash; logout ends it.
 */
package com.ixsadex.apollo_admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Login, the session, logout; a wrong password and a missing session are refused. */
public class SessionHttpTest extends AppTestBase {
  @Test
  public void logsInAndOut() throws Exception {
    // Setup makes the admin exist, but no session cookie is held yet.
    call("POST", "/api", "{\"password\":\"Admin-pw1\"}");
    assertEquals("401", call("GET", "/api/session", null)[0]);
    assertEquals("401", call("POST", "/api/session", "{\"username\":\"admin\",\"password\":\"wrong\"}")[0]);
    String[] r = call("POST", "/api/session", "{\"username\":\"admin\",\"password\":\"Admin-pw1\"}");
    assertEquals(r[1], "200", r[0]);
    r = call("GET", "/api/session", null);
    assertEquals(r[1], "200", r[0]);
    // The session body must name the user and must never include the password hash.
    assertTrue(r[1], r[1].contains("\"username\":\"admin\"") && !r[1].contains("passwordHash"));
    assertEquals("204", call("DELETE", "/api/session", null)[0]);
    assertEquals("401", call("GET", "/api/session", null)[0]);
  }
}
