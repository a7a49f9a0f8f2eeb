/*
 * Sets up a native realm and a reader role, then creates user ann with a password, the reader role
 * and a permission of her own. The test checks CRUD and a native login through services.security.
 * It also checks authorization by role and by her own permission, a password change and deletion.
 * The security service gets the fixture's db under :db before it is used.
 */
package com.ixsadex.apollo_admin.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import clojure.lang.RT;

import org.junit.Test;

/**
 * Users are created, listed, shown, updated, get a new password and are deleted; native logins check the hash,
 * and the user's and its roles' permissions decide what it may do.
 */
public class UserTest extends ZkDbFixture {
  /**
   * Serializes a permission with one method for the path and asks authorized? whether the subject
   * holds it. booleanCast turns a nil answer into false.
   */
  private static boolean authorized(Object security, Object subject, String method, String path) {
    Object permission = call("lib.apollo.security", "serialize-permission", RT.map(kw("methods"), RT.vector(method), kw("path"), path));
    return RT.booleanCast(call("proto.security", "authorized?", security, subject, permission));
  }

  @Test
  public void usersLifecycleAndNativeLogin() {
    require("com.ixsadex.apollo-admin.services.security");
    call("models.realm-config", "create!", db, RT.map(kw("name"), "native", kw("realm-type"), "native", kw("enabled"), true));
    call("models.role", "create!", db, RT.map(kw("name"), "reader", kw("permissions"),
        RT.vector(RT.map(kw("methods"), RT.vector("GET"), kw("path"), "/collections/**"))));
    // The placeholder {id} is tied through params to the subject's own id. So PUT /users/<ann's
    // id> passes, and PUT to any other user id fails.
    Object ownRecord = RT.map(kw("methods"), RT.vector("PUT"), kw("path"), "/users/{id}", kw("params"), RT.map(kw("id"), RT.vector("{id}")));
    Object user = call("models.user", "create!", db, RT.map(kw("username"), "ann", kw("realm-name"), "native",
        kw("password"), "first-pass", kw("role-names"), RT.vector("reader"), kw("permissions"), RT.vector(ownRecord)));
    Object id = RT.get(user, kw("id"));
    // The created user comes back without the password.
    assertNull(RT.get(user, kw("password")));
    assertEquals(1, RT.count(call("models.user", "all", db)));
    assertEquals("ann", RT.get(call("models.user", "get-by-id", db, id), kw("username")));
    assertEquals("Europe/Paris", RT.get(call("models.user", "update-by-id!", db, id, RT.map(kw("timezone"), "Europe/Paris")), kw("timezone")));

    Object security = RT.assoc(call("services.security", "create"), kw("db"), db);
    Object subject = call("proto.security", "authenticate", security, "native", RT.map(kw("username"), "ann", kw("password"), "first-pass"));
    assertEquals(id, RT.get(RT.get(subject, kw("user")), kw("id")));
    assertEquals("reader", RT.get(RT.first(RT.get(subject, kw("roles"))), kw("name")));
    assertNull(call("proto.security", "authenticate", security, "native", RT.map(kw("username"), "ann", kw("password"), "wrong-pass")));
    // GET /collections/docs matches the reader role's double-star glob, while DELETE appears in
    // neither the role's permissions nor the user's.
    assertTrue(authorized(security, subject, "GET", "/collections/docs"));
    assertFalse(authorized(security, subject, "DELETE", "/collections/docs"));
    assertTrue(authorized(security, subject, "PUT", "/users/" + id));
    assertFalse(authorized(security, subject, "PUT", "/users/someone-else"));

    // A wrong current password is refused with errors {current-password invalid}.
    Object refused = exData(() -> call("models.user", "update-password!", db, id, RT.map(kw("current-password"), "wrong-pass", kw("password"), "second-pass")));
    assertEquals(RT.map(kw("current-password"), "invalid"), RT.get(refused, kw("errors")));
    call("models.user", "update-password!", db, id, RT.map(kw("current-password"), "first-pass", kw("password"), "second-pass"));
    // After the change, the new password logs in.
    assertNotNull(call("proto.security", "authenticate", security, "native", RT.map(kw("username"), "ann", kw("password"), "second-pass")));

    assertTrue(RT.booleanCast(call("models.user", "delete-by-id!", db, id)));
    assertNull(call("models.user", "find-by-id", db, id));
    // Unlike find-by-id, get-by-id throws for a missing id, with ex-data type
    // :db/record-not-found.
    assertEquals(RT.keyword("db", "record-not-found"), RT.get(exData(() -> call("models.user", "get-by-id", db, id)), kw("type")));
  }
}
