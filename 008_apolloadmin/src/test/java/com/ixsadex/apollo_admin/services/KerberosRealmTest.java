package com.ixsadex.apollo_admin.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import clojure.lang.RT;

import com.ixsadex.apollo_admin.models.ZkDbFixture;

import java.io.File;
import java.net.ServerSocket;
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

/** A Kerberos principal logs in through SPNEGO against a KDC on 127.0.0.1; a request without a ticket does not. */
public class KerberosRealmTest extends ZkDbFixture {
  /** A SPNEGO token of principal (from keytab) for HTTP@localhost. */
  private static String negotiateToken(final String principal, final File keytab) throws Exception {
    // This JAAS configuration logs in from the keytab as an initiator, with no prompt, and stores
    // the key. It returns the same entry for any name, so the context name client finds it.
    Configuration jaas = new Configuration() {
      public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        Map<String, String> options = new HashMap<String, String>();
        options.put("useKeyTab", "true");
        options.put("keyTab", keytab.getAbsolutePath());
        options.put("principal", principal);
        options.put("storeKey", "true");
        options.put("doNotPrompt", "true");
        options.put("isInitiator", "true");
        return new AppConfigurationEntry[] {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
      }
    };
    LoginContext login = new LoginContext("client", new Subject(), null, jaas);
    login.login();
    // Runs as the logged-in subject so the GSS context can use carol's Kerberos credentials.
    return Subject.doAs(login.getSubject(), new PrivilegedExceptionAction<String>() {
      public String run() throws Exception {
        GSSManager manager = GSSManager.getInstance();
        GSSName server = manager.createName("HTTP@localhost", GSSName.NT_HOSTBASED_SERVICE);
        GSSContext context = manager.createContext(server, new Oid("1.3.6.1.5.5.2"), null, GSSContext.DEFAULT_LIFETIME);
        // With an empty input token, initSecContext produces the first token for HTTP@localhost,
        // which is then Base64-encoded for the Negotiate header.
        byte[] token = context.initSecContext(new byte[0], 0, 0);
        context.dispose();
        return Base64.getEncoder().encodeToString(token);
      }
    });
  }

  /**
   * Every request here shares these fields and differs only in its headers.
   */
  private static Object request(Object headers) {
    return RT.map(kw("request-method"), kw("get"), kw("uri"), "/api/session", kw("server-name"), "localhost",
        kw("server-port"), 80, kw("scheme"), kw("http"), kw("remote-addr"), "127.0.0.1", kw("headers"), headers);
  }

  @Test
  public void principalLogsInThroughSpnego() throws Exception {
    File dir = Files.createTempDirectory("kdc").toFile();
    int port;
    // Opens and closes a socket on port 0 only to learn a free port for the KDC's TCP listener.
    try (ServerSocket probe = new ServerSocket(0)) {
      port = probe.getLocalPort();
    }
    SimpleKdcServer kdc = new SimpleKdcServer();
    kdc.setWorkDir(dir);
    kdc.setKdcHost("127.0.0.1");
    kdc.setKdcRealm("EXAMPLE.COM");
    kdc.setAllowUdp(false);
    kdc.setKdcTcpPort(port);
    kdc.init();
    kdc.start();
    try {
      // Points the JDK's Kerberos code at krb5.conf in the KDC work directory, before any login or
      // GSS call reads it.
      System.setProperty("java.security.krb5.conf", new File(dir, "krb5.conf").getAbsolutePath());
      File serverKeytab = new File(dir, "http.keytab");
      File clientKeytab = new File(dir, "carol.keytab");
      kdc.createAndExportPrincipals(serverKeytab, "HTTP/localhost");
      kdc.createAndExportPrincipals(clientKeytab, "carol");

      require("com.ixsadex.apollo-admin.services.security");
      call("models.realm-config", "create!", db, RT.map(kw("name"), "krb", kw("realm-type"), "kerberos", kw("enabled"), true,
          kw("config"), RT.map(kw("principal"), "HTTP/localhost@EXAMPLE.COM", kw("keytab"), serverKeytab.getAbsolutePath(),
              kw("name-rules"), "RULE:[1:$1@$0](.*@EXAMPLE.COM)s/@.*//\nDEFAULT")));
      Object security = RT.assoc(call("services.security", "create"), kw("db"), db);

      // Without an authorization header no login happens, and authenticate returns nil.
      assertNull(call("proto.security", "authenticate", security, "krb", request(RT.map())));
      String token = negotiateToken("carol@EXAMPLE.COM", clientKeytab);
      Object subject = call("proto.security", "authenticate", security, "krb", request(RT.map("authorization", "Negotiate " + token)));
      assertEquals("carol", RT.get(RT.get(subject, kw("user")), kw("username")));
      assertEquals("carol", RT.get(call("models.user", "get-by-username-and-realm", db, "carol", "krb"), kw("username")));
    } finally {
      kdc.stop();
    }
  }
}
