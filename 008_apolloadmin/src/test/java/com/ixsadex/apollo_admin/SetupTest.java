/*
 * Calls setup functions directly on the fixture's ZooKeeper-backed db, with no HTTP. A rejected
 * setup leaves no init meta, and a good one writes it, leaves the lock node, and creates an admin
 * user.
 */
package com.ixsadex.apollo_admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import clojure.lang.RT;

import com.ixsadex.apollo_admin.models.ZkDbFixture;

import org.junit.Test;

/** First-run setup under the global ZooKeeper lock sets the system up once. */
public class SetupTest extends ZkDbFixture {
  @Test
  public void setsUpOnceUnderTheLock() {
    assertNull(call("setup", "get-init-meta", db));
    // The "short" password is refused with a :validation-error ex-info, and no init meta is
    // written (checked on the next line).
    assertEquals(kw("validation-error"), RT.get(exData(() -> call("setup", "setup!", db, RT.map(kw("password"), "short"))), kw("type")));
    assertNull(call("setup", "get-init-meta", db));

    Object meta = call("setup", "setup!", db, RT.map(kw("password"), "admin-secret"));
    assertEquals("native", RT.get(meta, kw("primary-realm-name")));
    assertNotNull(RT.get(call("setup", "get-init-meta", db), kw("initialized-at")));
    // The global lock's node at /proxy-startup-lock exists after setup.
    assertNotNull(call("lib.zk", "node-exists?", RT.get(db, kw("client")), "/proxy-startup-lock"));
    // The admin user in the native realm gets exactly the role set #{"admin"}.
    assertEquals(RT.set("admin"), RT.get(call("models.user", "get-by-username-and-realm", db, "admin", "native"), kw("role-names")));

    // A second setup is refused with :setup/already-initialized, even with another password.
    Object again = exData(() -> call("setup", "setup!", db, RT.map(kw("password"), "other-secret")));
    assertEquals(RT.keyword("setup", "already-initialized"), RT.get(again, kw("type")));
  }
}
