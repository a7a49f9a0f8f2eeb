/*
 * Runs the models.prefs functions against the fixture's zk-db. The test creates a pref, lists it,
 * updates it, reads it back, tries a create without collection-id, deletes the pref and then looks
 * it up again.
 */
package com.ixsadex.apollo_admin.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import clojure.lang.RT;

import org.junit.Test;

/** Search-app prefs are created, listed, shown, updated and deleted. */
public class PrefsTest extends ZkDbFixture {
  @Test
  public void searchAppPrefsLifecycle() {
    require("com.ixsadex.apollo-admin.models.prefs");
    Object pref = call("models.prefs", "create!", db, RT.map(kw("collection-id"), "docs", kw("rows"), 10));
    Object id = RT.get(pref, kw("id"));
    assertEquals(id, RT.get(RT.first(call("models.prefs", "all", db)), kw("id")));
    Object updated = call("models.prefs", "update-by-id!", db, id, RT.map(kw("rows"), 25, kw("collection-id"), "other"));
    // The update set rows to 25, but the returned record keeps collection-id docs rather than
    // other, so update-by-id! leaves that key as it was created.
    assertEquals(25, ((Number) RT.get(call("models.prefs", "get-by-id", db, id), kw("rows"))).intValue());
    assertEquals("docs", RT.get(updated, kw("collection-id")));
    // A pref without collection-id is refused with an ex-info whose errors map that key to
    // missing-required-key.
    assertEquals(RT.vector("missing-required-key"), RT.vector(RT.get(RT.get(exData(() -> call("models.prefs", "create!", db, RT.map(kw("rows"), 1))), kw("errors")), kw("collection-id"))));
    call("models.prefs", "delete-by-id!", db, id);
    assertNull(call("models.prefs", "find-by-id", db, id));
  }
}
