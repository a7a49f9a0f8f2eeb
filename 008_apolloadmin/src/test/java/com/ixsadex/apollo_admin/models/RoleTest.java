/*
 * Drives models.role against the fixture's zk-db. The test creates a role named viewer with one
 * permission, reads it by name, counts the roles and updates its desc. It then checks two refused
 * creates and deletes the role.
 */
package com.ixsadex.apollo_admin.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import clojure.lang.RT;

import org.junit.Test;

/** Roles are created, listed, shown, updated and deleted; an invalid one is refused with the schema error. */
public class RoleTest extends ZkDbFixture {
  @Test
  public void rolesLifecycle() {
    Object perm = RT.map(kw("methods"), RT.vector("GET"), kw("path"), "/collections/**");
    Object role = call("models.role", "create!", db, RT.map(kw("name"), "viewer", kw("permissions"), RT.vector(perm)));
    Object id = RT.get(role, kw("id"));
    // Permissions come back as a set, so the one-element vector that was given compares equal to a
    // one-element set.
    assertEquals(RT.set(perm), RT.get(call("models.role", "get-by-name", db, "viewer"), kw("permissions")));
    // The count is 1 because the fixture starts a fresh server for each test class.
    assertEquals(1, RT.count(call("models.role", "all", db)));
    assertEquals("Sees collections", RT.get(call("models.role", "update-by-id!", db, id, RT.map(kw("desc"), "Sees collections")), kw("desc")));

    Object bad = RT.map(kw("methods"), RT.vector("FETCH"), kw("path"), "/x");
    // The method FETCH is refused, and permissions is the first key in the errors map.
    Object errors = RT.get(exData(() -> call("models.role", "create!", db, RT.map(kw("name"), "bad", kw("permissions"), RT.vector(bad)))), kw("errors"));
    assertEquals(RT.keyword(null, "permissions"), RT.first(RT.keys(errors)));
    // A second create with the existing name viewer is refused with already-exists under name.
    assertEquals(RT.set("already-exists"), RT.set(RT.get(RT.get(exData(() -> call("models.role", "create!", db, RT.map(kw("name"), "viewer"))), kw("errors")), kw("name"))));

    call("models.role", "delete-by-id!", db, id);
    assertNull(call("models.role", "find-by-name", db, "viewer"));
  }
}
