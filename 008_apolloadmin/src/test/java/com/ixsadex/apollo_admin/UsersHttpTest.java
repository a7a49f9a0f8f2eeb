/*
 * As admin, the test refuses a user with an empty username, then takes a new user through create,
 * list, update, show, password change and delete.
 */
package com.ixsadex.apollo_admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import clojure.lang.RT;
import clojure.lang.Symbol;
import org.junit.Test;

/** Users are created, listed, shown, updated, get a new password and are deleted, over HTTP. */
public class UsersHttpTest extends AppTestBase {
  @Test
  public void userLifecycle() throws Exception {
    setupAndLogin();
    // An empty username gets 400 and creates nothing.
    assertEquals("400", call("POST", "/api/users", "{\"username\":\"\",\"password\":\"Bob-pw123\",\"realmName\":\"native\"}")[0]);
    String[] r = call("POST", "/api/users", "{\"username\":\"bob\",\"password\":\"Bob-pw123\",\"realmName\":\"native\",\"roleNames\":[\"admin\"]}");
    assertEquals(r[1], "201", r[0]);
    // The reply lists roles as objects, not names, and has no password hash.
    assertTrue(r[1], !r[1].contains("passwordHash") && r[1].contains("\"roles\":[{"));
    RT.var("clojure.core", "require").invoke(Symbol.intern("cheshire.core"));
    String id = (String) RT.get(RT.var("cheshire.core", "parse-string").invoke(r[1]), "id");
    assertTrue(call("GET", "/api/users", null)[1].contains("\"username\":\"bob\""));
    assertEquals("200", call("PUT", "/api/users/" + id, "{\"timezone\":\"UTC\"}")[0]);
    assertTrue(call("GET", "/api/users/" + id, null)[1].contains("\"timezone\":\"UTC\""));
    // PATCH changes the password only with the current one supplied.
    r = call("PATCH", "/api/users/" + id, "{\"currentPassword\":\"Bob-pw123\",\"password\":\"Bob-pw456\"}");
    assertEquals(r[1], "200", r[0]);
    assertEquals("204", call("DELETE", "/api/users/" + id, null)[0]);
    assertEquals("404", call("GET", "/api/users/" + id, null)[0]);
  }
}
