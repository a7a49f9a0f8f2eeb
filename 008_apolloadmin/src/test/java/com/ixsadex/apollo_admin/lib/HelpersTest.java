/*
 * Converts nested keys from dashed to camel case and back, and checks which fields present-set
 * counts as present.
 */
package com.ixsadex.apollo_admin.lib;

import static org.junit.Assert.assertEquals;

import clojure.lang.RT;
import clojure.lang.Symbol;
import org.junit.Test;

/** lib.helpers: key case changes in nested data and which fields are present. */
public class HelpersTest {
  private static Object call(String name, Object... args) {
    // Applies the named helpers var to the given arguments.
    return RT.var("com.ixsadex.apollo-admin.lib.helpers", name).applyTo(RT.seq(args));
  }

  @Test
  public void changesKeyCaseAndFindsPresentFields() {
    RT.var("clojure.core", "require").invoke(Symbol.intern("com.ixsadex.apollo-admin.lib.helpers"));
    Object dashed = RT.map(RT.keyword(null, "realm-name"), "native", RT.keyword(null, "role-ids"), RT.vector(RT.map(RT.keyword(null, "created-at"), 1)));
    Object camel = RT.map(RT.keyword(null, "realmName"), "native", RT.keyword(null, "roleIds"), RT.vector(RT.map(RT.keyword(null, "createdAt"), 1)));
    // Nested maps inside vectors are converted too, e.g. :created-at becomes :createdAt.
    assertEquals(camel, call("camelcase-keys", dashed));
    // The reverse conversion restores the dashed keys exactly.
    assertEquals(dashed, call("dashify-keys", camel));
    // Only "x" counts as present; the blank " " and nil do not, so the result is #{:a}.
    assertEquals(RT.set(RT.keyword(null, "a")),
        call("present-set", RT.map(RT.keyword(null, "a"), "x", RT.keyword(null, "b"), " ", RT.keyword(null, "c"), null)));
  }
}
