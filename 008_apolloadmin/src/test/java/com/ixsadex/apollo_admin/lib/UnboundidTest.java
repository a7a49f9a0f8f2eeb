/*
 * Starts an in-memory LDAP directory on a loopback port, loads the lib.unboundid namespace and
 * drives its functions through Clojure vars from Java. One connection is opened and used to look
 * up a user's DN, bind as that DN, search the user's groups and try a failing bind. The connection
 * and the server are then closed in a finally block.
 */
package com.ixsadex.apollo_admin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Symbol;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.LDAPException;
import java.net.InetAddress;
import org.junit.Test;

/** lib.unboundid: connects, binds, finds a user's DN and group names on an LDAP server. */
public class UnboundidTest {
  /**
   * Looks up a var in lib.unboundid by name. That namespace must have been required before the
   * returned var is invoked.
   */
  private static IFn fn(String name) {
    return RT.var("com.ixsadex.apollo-admin.lib.unboundid", name);
  }

  @Test
  public void bindsAndSearches() throws Exception {
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
    // Port 0 lets the OS pick a free port, and getListenPort reads it back after startListening.
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
    InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
    // Entries are added parent first, because each DN's parent must already exist in the
    // directory.
    ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
    ldap.add("dn: uid=ann,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: ann", "cn: Ann", "sn: A", "userPassword: pw1");
    ldap.add("dn: cn=admins,dc=example,dc=com", "objectClass: groupOfNames", "cn: admins", "member: uid=ann,dc=example,dc=com");
    ldap.startListening();
    RT.var("clojure.core", "require").invoke(Symbol.intern("com.ixsadex.apollo-admin.lib.unboundid"));
    Object conn = fn("connect!").invoke(fn("create-connection").invoke(false), "127.0.0.1", ldap.getListenPort());
    try {
      Object dn = fn("find-dn-by-attr-val").invoke(conn, "dc=example,dc=com", fn("eq-filter").invoke("uid", "ann"));
      assertEquals("uid=ann,dc=example,dc=com", dn);
      fn("bind!").invoke(conn, dn, "pw1");
      // encodef fills %s with the DN, giving
      // (&(objectClass=groupOfNames)(member=uid=ann,dc=example,dc=com)). That filter matches only
      // the admins entry, whose cn attribute gives the vector [admins].
      assertEquals(RT.vector("admins"), fn("get-user-group-names").invoke(conn, "dc=example,dc=com",
          fn("encodef").invoke("(&(objectClass=groupOfNames)(member=%s))", dn), "cn"));
      try {
        fn("bind!").invoke(conn, dn, "wrong");
        fail("bound with a wrong password");
      } catch (Exception expected) {
        // The caught exception must be an LDAPException, or the cast fails the test, and its
        // result code must be 49.
        assertEquals(49, ((LDAPException) expected).getResultCode().intValue());
      }
    } finally {
      fn("close!").invoke(conn);
      ldap.shutDown(true);
    }
  }
}
