/*
 * Checks that a bcrypt hash carries the expected prefix and that verification accepts the right
 * password and rejects another.
 */
package com.ixsadex.apollo_admin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import clojure.lang.RT;
import clojure.lang.Symbol;
import org.junit.Test;

/** lib.crypt: bcrypt hashes (work factor 8) and verifies passwords. */
public class CryptTest {
  @Test
  public void hashesAndVerifies() {
    RT.var("clojure.core", "require").invoke(Symbol.intern("com.ixsadex.apollo-admin.lib.crypt"));
    String hash = (String) RT.var("com.ixsadex.apollo-admin.lib.crypt", "hash-bcrypt").invoke("s3cret");
    // In the prefix, $2a$ is the bcrypt variant and 08 is the work factor.
    assertTrue(hash, hash.startsWith("$2a$08$"));
    assertEquals(true, RT.var("com.ixsadex.apollo-admin.lib.crypt", "bcrypt-verify").invoke("s3cret", hash));
    assertEquals(false, RT.var("com.ixsadex.apollo-admin.lib.crypt", "bcrypt-verify").invoke("wrong", hash));
  }
}
