/*
 * Starts an in-memory LDAP directory with one user, bob, in ou=people and one group, staff, that
 * holds him. Two LDAP realm configs are then stored in the fixture's zk-db. corp binds with a DN
 * built from the username, while corp-search first finds the DN by mail. Both map the staff group
 * to the editor role, which is created beforehand. Logins go through services.security, then corp
 * is disabled and deleted, and the directory is shut down in a finally block.
 */
package com.ixsadex.apollo_admin.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import clojure.lang.IPersistentCollection;
import clojure.lang.ISeq;
import clojure.lang.RT;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

import org.junit.Test;

/** Realm configs go through create/list/show/update/delete; LDAP users log in by bind and by search, with mapped roles. */
public class RealmConfigTest extends ZkDbFixture {
  private static Object ldapConfig(String name, int port, Object login) {
    Object groups = RT.map(kw("role-mapping"), RT.vector(RT.vector("staff", "editor")),
        kw("search"), RT.map(kw("base-dn"), "ou=groups,dc=example,dc=com", kw("filter-template"), "(member=uid=%s,ou=people,dc=example,dc=com)", kw("group-name-attribute"), "cn"));
    return RT.map(kw("name"), name, kw("realm-type"), "ldap", kw("enabled"), true, kw("config"),
        RT.map(kw("host"), "127.0.0.1", kw("port"), port, kw("ssl"), false, kw("login"), login, kw("groups"), groups));
  }

  /**
   * Collects the name of each role in the subject into a set, so order and duplicates do not
   * matter. A subject with no roles gives the empty set.
   */
  private static Object roleNames(Object subject) {
    Object names = RT.set();
    for (ISeq s = RT.seq(RT.get(subject, kw("roles"))); s != null; s = s.next()) {
      names = RT.conj((IPersistentCollection) names, RT.get(s.first(), kw("name")));
    }
    return names;
  }

  @Test
  public void realmConfigsAndLdapLogins() throws Exception {
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
    InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
    ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
    ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
    ldap.add("dn: ou=groups,dc=example,dc=com", "objectClass: organizationalUnit", "ou: groups");
    ldap.add("dn: uid=bob,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: bob", "cn: Bob", "sn: B", "mail: bob@example.com", "userPassword: bob-pw");
    // For username bob the group filter becomes (member=uid=bob,ou=people,dc=example,dc=com),
    // which matches this entry and yields cn staff.
    ldap.add("dn: cn=staff,ou=groups,dc=example,dc=com", "objectClass: groupOfNames", "cn: staff", "member: uid=bob,ou=people,dc=example,dc=com");
    ldap.startListening();
    try {
      require("com.ixsadex.apollo-admin.services.security");
      call("models.role", "create!", db, RT.map(kw("name"), "editor"));
      int port = ldap.getListenPort();
      // With bind-dn-template, bob binds directly as uid=bob,ou=people,dc=example,dc=com.
      Object byBind = call("models.realm-config", "create!", db, ldapConfig("corp", port, RT.map(kw("bind-dn-template"), "uid=%s,ou=people,dc=example,dc=com")));
      call("models.realm-config", "create!", db, ldapConfig("corp-search", port,
          RT.map(kw("search-bind"), RT.map(kw("base-dn"), "ou=people,dc=example,dc=com", kw("filter-template"), "(mail=%s@example.com)"))));
      assertEquals(2, RT.count(call("models.realm-config", "all", db)));

      // enabled given as the string yes is refused, and the errors map holds only the enabled key.
      Object invalid = RT.get(exData(() -> call("models.realm-config", "update-by-id!", db, RT.get(byBind, kw("id")),
          RT.map(kw("enabled"), "yes", kw("config"), RT.get(byBind, kw("config"))))), kw("errors"));
      assertEquals(RT.list(kw("enabled")), RT.keys(invalid));

      Object security = RT.assoc(call("services.security", "create"), kw("db"), db);
      // A successful login returns a subject whose roles come from the group mapping, and a user
      // record for bob is stored under realm corp.
      Object bound = call("proto.security", "authenticate", security, "corp", RT.map(kw("username"), "bob", kw("password"), "bob-pw"));
      assertEquals(RT.set("editor"), roleNames(bound));
      assertEquals("bob", RT.get(call("models.user", "get-by-username-and-realm", db, "bob", "corp"), kw("username")));
      Object searched = call("proto.security", "authenticate", security, "corp-search", RT.map(kw("username"), "bob", kw("password"), "bob-pw"));
      assertEquals(RT.set("editor"), roleNames(searched));
      // A failed bind gives nil rather than an exception.
      assertNull(call("proto.security", "authenticate", security, "corp", RT.map(kw("username"), "bob", kw("password"), "nope")));

      call("models.realm-config", "update-by-id!", db, RT.get(byBind, kw("id")), RT.map(kw("enabled"), false, kw("config"), RT.get(byBind, kw("config"))));
      // Once disabled, corp is no longer returned by the enabled-and-name lookup.
      assertNull(call("models.realm-config", "find-by-enabled-and-name", db, "corp"));
      call("models.realm-config", "delete-by-id!", db, RT.get(byBind, kw("id")));
      assertNull(call("models.realm-config", "find-by-name", db, "corp"));
    } finally {
      ldap.shutDown(true);
    }
  }
}
