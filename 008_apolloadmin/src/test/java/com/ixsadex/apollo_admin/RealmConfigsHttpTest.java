/*
 * Starts an in-memory LDAP directory on a free loopback port with a root entry and one user. As
 * admin, the test then creates an LDAP realm config that points at this directory, logs that user
 * in through it, and updates and deletes the config.
 */
package com.ixsadex.apollo_admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import clojure.lang.RT;
import clojure.lang.Symbol;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

import org.junit.Test;

/** Over HTTP: an LDAP realm config is created, listed, updated and deleted, and its users log in at /api/session. */
public class RealmConfigsHttpTest extends AppTestBase {
  @Test
  public void ldapRealmOverHttp() throws Exception {
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
    // Port 0 lets the OS choose the port; getListenPort gives it to the realm config.
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
    InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
    ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
    // The userPassword attribute is what the LDAP bind checks during login.
    ldap.add("dn: uid=dora,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: dora", "cn: Dora", "sn: D", "userPassword: dora-pw");
    ldap.startListening();
    try {
      setupAndLogin();
      // bindDnTemplate has %s replaced by the login username to form the DN to bind as.
      String realm = "{\"name\":\"corp\",\"realmType\":\"ldap\",\"enabled\":true,\"config\":{\"host\":\"127.0.0.1\",\"port\":" + ldap.getListenPort()
          + ",\"ssl\":false,\"login\":{\"bindDnTemplate\":\"uid=%s,dc=example,dc=com\"}}}";
      String[] r = call("POST", "/api/realm-configs", realm);
      assertEquals(r[1], "201", r[0]);
      RT.var("clojure.core", "require").invoke(Symbol.intern("cheshire.core"));
      // parse-string without a key function gives string keys, so the id is read as "id".
      String id = (String) RT.get(RT.var("cheshire.core", "parse-string").invoke(r[1]), "id");
      assertTrue(call("GET", "/api/realm-configs", null)[1].contains("\"name\":\"corp\""));
      // The public status also lists the new realm by name.
      assertTrue(call("GET", "/api", null)[1].contains("\"name\":\"corp\""));

      call("DELETE", "/api/session", null);
      r = call("POST", "/api/session", "{\"username\":\"dora\",\"password\":\"dora-pw\",\"realmName\":\"corp\"}");
      assertEquals(r[1], "200", r[0]);
      // A wrong password for the same realm fails the bind and gets 401.
      assertEquals("401", call("POST", "/api/session", "{\"username\":\"dora\",\"password\":\"nope\",\"realmName\":\"corp\"}")[0]);

      // The session now belongs to the LDAP user, so the admin logs back in before changing the
      // config.
      call("POST", "/api/session", "{\"username\":\"admin\",\"password\":\"Admin-pw1\"}");
      // The update sends the same JSON with only the enabled flag flipped.
      assertEquals("200", call("PUT", "/api/realm-configs/" + id, realm.replace("\"enabled\":true", "\"enabled\":false"))[0]);
      assertTrue(call("GET", "/api/realm-configs/" + id, null)[1].contains("\"enabled\":false"));
      assertEquals("204", call("DELETE", "/api/realm-configs/" + id, null)[0]);
      assertEquals("404", call("GET", "/api/realm-configs/" + id, null)[0]);
    } finally {
      // shutDown(true) also closes any connections that are still open.
      ldap.shutDown(true);
    }
  }
}
