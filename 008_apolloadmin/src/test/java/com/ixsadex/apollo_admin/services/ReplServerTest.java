/*
 * Calls the Clojure repl-server namespace from JUnit through vars looked up by name. The port
 * setting is forced to "0" before create, and the map that start-server! returns gives both the
 * port the client dials and the socket checked after stop.
 */
package com.ixsadex.apollo_admin.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import java.net.ServerSocket;

import org.junit.Test;

/** The REPL server starts on 127.0.0.1, answers an eval, and stops. */
public class ReplServerTest {
  private static IFn fn(String ns, String name) {
    return RT.var(ns, name);
  }

  @Test
  public void startsAnswersAndStops() throws Exception {
    System.setProperty("com.ixsadex.apollo-admin.repl-port", "0");
    // The namespaces must be loaded before their vars are called, because an interned but unbound
    // var throws when invoked.
    RT.var("clojure.core", "require").invoke(Symbol.intern("com.ixsadex.apollo-admin.services.repl-server"), Symbol.intern("clojure.tools.nrepl"));
    Var env = RT.var("com.ixsadex.apollo-admin.lib.env", "env");
    // Rebinds the env var's root to a copy of its map with the port key set, so later reads of env
    // see "0".
    env.bindRoot(RT.assoc(env.getRawRoot(), RT.keyword(null, "com-ixsadex-apollo-admin-repl-port"), "0"));

    Object repl = fn("com.ixsadex.apollo-admin.services.repl-server", "create").invoke();
    Object server = fn("com.ixsadex.apollo-admin.services.repl-server", "start-server!").invoke(repl);
    // The port is read back from the server map rather than assumed, so the client dials whatever
    // port the server bound.
    int port = ((Number) RT.get(server, RT.keyword(null, "port"))).intValue();
    assertTrue(RT.booleanCast(fn("com.ixsadex.apollo-admin.services.repl-server", "started?").invoke(repl)));
    try (java.io.Closeable conn = (java.io.Closeable) fn("clojure.tools.nrepl", "connect").invoke(RT.keyword(null, "host"), "127.0.0.1", RT.keyword(null, "port"), port)) {
      Object client = fn("clojure.tools.nrepl", "client").invoke(conn, 10000);
      Object responses = fn("clojure.tools.nrepl", "message").invoke(client, RT.map(RT.keyword(null, "op"), "eval", RT.keyword(null, "code"), "(+ 1 2)"));
      // Clojure reads 3 as a Long, so the expected vector holds 3L; vec realizes the lazy
      // response-values sequence before the comparison.
      assertEquals(RT.vector(3L), fn("clojure.core", "vec").invoke(fn("clojure.tools.nrepl", "response-values").invoke(responses)));
    }
    assertTrue(RT.booleanCast(fn("com.ixsadex.apollo-admin.services.repl-server", "stop-server!").invoke(repl)));
    assertFalse(RT.booleanCast(fn("com.ixsadex.apollo-admin.services.repl-server", "started?").invoke(repl)));
    assertTrue(((ServerSocket) RT.get(server, RT.keyword(null, "server-socket"))).isClosed());
  }
}
