/*
 * Builds a spnego auth handler and passes it a Ring-style GET request that has no authorization
 * header. The result must have no token and carry a 401 challenge.
 */
package com.ixsadex.apollo_admin.lib.authc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import clojure.lang.RT;
import clojure.lang.Symbol;
import org.junit.Test;

/** lib.authc.spnego: a request without a Kerberos ticket gets the Negotiate challenge. */
public class SpnegoTest {
  @Test
  public void requestWithoutTicketIsChallenged() {
    RT.var("clojure.core", "require").invoke(Symbol.intern("com.ixsadex.apollo-admin.lib.authc.spnego"));
    Object handler = RT.var("com.ixsadex.apollo-admin.lib.authc.spnego", "new-auth-handler").invoke();
    // Only an accept header is sent, so authenticate has no Negotiate header to read and must
    // answer with the challenge instead of a token.
    Object request = RT.map(RT.keyword(null, "request-method"), RT.keyword(null, "get"), RT.keyword(null, "uri"), "/session",
        RT.keyword(null, "server-name"), "localhost", RT.keyword(null, "headers"), RT.map("accept", "application/json"));
    Object result = RT.var("com.ixsadex.apollo-admin.lib.authc.spnego", "authenticate").invoke(handler, request);
    assertNull(RT.get(result, RT.keyword(null, "token")));
    assertEquals(401, RT.get(result, RT.keyword(null, "status")));
    // The headers map must equal exactly WWW-Authenticate: Negotiate, so any extra header fails
    // the test.
    assertEquals(RT.map("WWW-Authenticate", "Negotiate"), RT.get(result, RT.keyword(null, "headers")));
  }
}
