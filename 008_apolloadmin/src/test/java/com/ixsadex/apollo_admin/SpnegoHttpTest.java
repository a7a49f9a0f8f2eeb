/*
 * Starts an embedded Kerberos KDC on a free TCP port, with its files in a temp dir. It exports
 * keytabs for an HTTP/localhost service and for a user. As admin, the test creates a kerberos
 * realm config with the service keytab, then posts Negotiate headers to /api/session: the fixed
 * token must be refused, and a real ticket must log the user in.
 */
package com.ixsadex.apollo_admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;
import org.junit.Test;

/** Over HTTP: with a Kerberos realm, a SPNEGO ticket logs in at /api/session; a bad ticket gets the Negotiate challenge. */
public class SpnegoHttpTest extends AppTestBase {
  /**
   * Logs the principal in from its keytab, with no prompt, through a JAAS configuration built in
   * code. As that subject, it makes the first GSS context token for the service HTTP@localhost and
   * returns it Base64-encoded for the Authorization header.
   */
  private static String ticket(final String principal, final File keytab) throws Exception {
    Configuration jaas = new Configuration() {
      public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        Map<String, String> o = new HashMap<String, String>();
        o.put("useKeyTab", "true");
        o.put("keyTab", keytab.getAbsolutePath());
        o.put("principal", principal);
        o.put("doNotPrompt", "true");
        o.put("isInitiator", "true");
        return new AppConfigurationEntry[] {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, o)};
      }
    };
    LoginContext login = new LoginContext("client", new Subject(), null, jaas);
    login.login();
    return Subject.doAs(login.getSubject(), (PrivilegedExceptionAction<String>) () -> {
      GSSManager m = GSSManager.getInstance();
      // The host-based name HTTP@localhost stands for the service principal HTTP/localhost.
      GSSContext c = m.createContext(m.createName("HTTP@localhost", GSSName.NT_HOSTBASED_SERVICE), new Oid("1.3.6.1.5.5.2"), null, GSSContext.DEFAULT_LIFETIME);
      // Empty input means this is the client's first token, with no reply from the server yet.
      byte[] token = c.initSecContext(new byte[0], 0, 0);
      // Only this first token is needed, so the context is dropped right away.
      c.dispose();
      return Base64.getEncoder().encodeToString(token);
    });
  }

  private static HttpResponse<String> negotiate(String token) throws Exception {
    return http.send(HttpRequest.newBuilder(URI.create(base.replace("127.0.0.1", "localhost") + "/api/session"))
        .header("Authorization", "Negotiate " + token).POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
  }

  @Test
  public void ticketLogsIn() throws Exception {
    File dir = Files.createTempDirectory("kdc").toFile();
    SimpleKdcServer kdc = new SimpleKdcServer();
    // Binding port 0 picks a free port; the probe socket is closed before the KDC binds that port.
    try (ServerSocket probe = new ServerSocket(0)) {
      kdc.setKdcTcpPort(probe.getLocalPort());
    }
    kdc.setWorkDir(dir);
    kdc.setKdcHost("127.0.0.1");
    kdc.setKdcRealm("EXAMPLE.COM");
    // Only TCP is used, on the probed port.
    kdc.setAllowUdp(false);
    kdc.init();
    kdc.start();
    try {
      // Points the JVM's Kerberos settings at the krb5.conf in the KDC's work dir, so keytab login
      // and ticket requests reach this KDC.
      System.setProperty("java.security.krb5.conf", new File(dir, "krb5.conf").getAbsolutePath());
      File httpKeytab = new File(dir, "http.keytab");
      File userKeytab = new File(dir, "erin.keytab");
      kdc.createAndExportPrincipals(httpKeytab, "HTTP/localhost");
      kdc.createAndExportPrincipals(userKeytab, "erin");
      setupAndLogin();
      assertEquals("201", call("POST", "/api/realm-configs", "{\"name\":\"krb\",\"realmType\":\"kerberos\",\"enabled\":true,\"config\":{"
          + "\"principal\":\"HTTP/localhost@EXAMPLE.COM\",\"keytab\":\"" + httpKeytab.getAbsolutePath()
          + "\",\"nameRules\":\"RULE:[1:$1@$0](.*@EXAMPLE.COM)s/@.*//\\nDEFAULT\"}}")[0]);

      // The fixed token is not a ticket from this KDC, so it gets 401.
      HttpResponse<String> r = negotiate("bm90IGEgdGlja2V0");
      assertEquals(r.body(), 401, r.statusCode());
      // The challenge must be exactly "Negotiate", with no token after it.
      assertEquals("Negotiate", r.headers().firstValue("WWW-Authenticate").orElse(""));
      r = negotiate(ticket("erin@EXAMPLE.COM", userKeytab));
      assertEquals(r.body(), 200, r.statusCode());
      // The session username has the realm removed by the name rules.
      assertTrue(r.body(), r.body().contains("\"username\":\"erin\""));
    } finally {
      kdc.stop();
    }
  }
}
