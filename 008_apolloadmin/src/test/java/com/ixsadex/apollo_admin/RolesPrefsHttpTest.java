/*
 * Runs one create, list, update, show, refuse, delete and not-found sequence against two endpoints
 * as a logged-in admin.
 */
package com.ixsadex.apollo_admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import clojure.lang.RT;
import clojure.lang.Symbol;
import org.junit.Test;

/** Over HTTP: roles and search-app prefs are created, listed, shown, updated and deleted; an invalid one is refused. */
public class RolesPrefsHttpTest extends AppTestBase {
  @Test
  public void rolesAndPrefsOverHttp() throws Exception {
    setupAndLogin();
    RT.var("clojure.core", "require").invoke(Symbol.intern("cheshire.core"));
    // Each row holds the base path, the create body, the update body, the text the shown record
    // must contain after the update, and a create body the endpoint must refuse.
    String[][] cases = {
        {"/api/roles", "{\"name\":\"viewer\",\"permissions\":[{\"methods\":[\"GET\"],\"path\":\"/collections/**\"}]}", "{\"desc\":\"Sees collections\"}",
            "\"desc\":\"Sees collections\"", "{\"name\":\"bad\",\"permissions\":[{\"methods\":[\"FETCH\"],\"path\":\"/x\"}]}"},
        {"/api/prefs/apps/search", "{\"collectionId\":\"docs\",\"rows\":10}", "{\"rows\":25}", "\"rows\":25", "{\"rows\":1}"}};
    for (String[] c : cases) {
      String[] r = call("POST", c[0], c[1]);
      assertEquals(r[1], "201", r[0]);
      // The id comes from the created record's "id" string key and addresses it in every later
      // step.
      String id = (String) RT.get(RT.var("cheshire.core", "parse-string").invoke(r[1]), "id");
      assertTrue(call("GET", c[0], null)[1].contains(id));
      r = call("PUT", c[0] + "/" + id, c[2]);
      assertEquals(r[1], "200", r[0]);
      assertTrue(call("GET", c[0] + "/" + id, null)[1].contains(c[3]));
      // The invalid body must get 400 while a valid record of the same kind exists.
      assertEquals("400", call("POST", c[0], c[4])[0]);
      assertEquals("204", call("DELETE", c[0] + "/" + id, null)[0]);
      assertEquals("404", call("GET", c[0] + "/" + id, null)[0]);
    }
  }
}
