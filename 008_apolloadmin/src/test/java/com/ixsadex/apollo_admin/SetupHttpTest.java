/*
 * The first POST /api must set up with 200 and the second must get 409; the status then reports ok
 * and the native primary realm.
 */
package com.ixsadex.apollo_admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** POST /api sets the system up once; the status then says ok. */
public class SetupHttpTest extends AppTestBase {
  @Test
  public void setsUpOnce() throws Exception {
    String[] r = call("POST", "/api", "{\"password\":\"Admin-pw1\"}");
    assertEquals(r[1], "200", r[0]);
    assertEquals("409", call("POST", "/api", "{\"password\":\"Admin-pw1\"}")[0]);
    r = call("GET", "/api", null);
    assertTrue(r[1], r[1].contains("\"ok\":true"));
    assertTrue(r[1], r[1].contains("\"primaryRealmName\":\"native\""));
  }
}
