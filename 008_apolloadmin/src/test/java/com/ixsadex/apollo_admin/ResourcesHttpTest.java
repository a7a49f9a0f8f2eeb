/*
 * Checks that a set-up system without a session refuses /api/resources, and that a logged-in admin
 * gets a list naming createUser.
 */
package com.ixsadex.apollo_admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** /api/resources lists the routes the app serves, for a logged-in user only. */
public class ResourcesHttpTest extends AppTestBase {
  @Test
  public void listsResources() throws Exception {
    // Sets up without logging in, so no session cookie exists yet.
    call("POST", "/api", "{\"password\":\"Admin-pw1\"}");
    assertEquals("401", call("GET", "/api/resources", null)[0]);
    setupAndLogin();
    String[] r = call("GET", "/api/resources", null);
    assertEquals(r[1], "200", r[0]);
    // Either key spelling is accepted for the same field.
    assertTrue(r[1], r[1].contains("\"serviceMethod\":\"createUser\"") || r[1].contains("\"service-method\":\"createUser\""));
  }
}
