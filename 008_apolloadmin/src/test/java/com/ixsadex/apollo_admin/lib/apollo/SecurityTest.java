/*
 * Loads lib.apollo.security and checks that a permission map comes back unchanged from
 * serialize-permission followed by deseriaize-permission. It then checks that a security manager
 * grants a request only when both its method and its path match a held permission.
 */
package com.ixsadex.apollo_admin.lib.apollo;

import static org.junit.Assert.assertEquals;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Symbol;
import org.junit.Test;

/** lib.apollo.security: glob permissions go to text and back, and decide which requests pass. */
public class SecurityTest {
  private static IFn fn(String name) {
    return RT.var("com.ixsadex.apollo-admin.lib.apollo.security", name);
  }

  @Test
  public void permissionsRoundTripAndAuthorize() {
    RT.var("clojure.core", "require").invoke(Symbol.intern("com.ixsadex.apollo-admin.lib.apollo.security"));
    // The empty params map is part of the comparison, so deserialization must restore it rather
    // than drop it.
    Object read = RT.map(RT.keyword(null, "methods"), RT.vector("GET"), RT.keyword(null, "path"), "/collections/*",
        RT.keyword(null, "params"), RT.map());
    Object text = fn("serialize-permission").invoke(read);
    assertEquals(read, fn("deseriaize-permission").invoke(text));

    Object manager = fn("new-security-manager").invoke();
    Object perms = RT.vector(read);
    // The single-star glob matches the one path segment c1; the DELETE request below differs only
    // in its method and is refused.
    assertEquals(true, fn("is-authorized?").invoke(manager, perms,
        RT.map(RT.keyword(null, "method"), "GET", RT.keyword(null, "path"), "/collections/c1")));
    assertEquals(false, fn("is-authorized?").invoke(manager, perms,
        RT.map(RT.keyword(null, "method"), "DELETE", RT.keyword(null, "path"), "/collections/c1")));
  }
}
