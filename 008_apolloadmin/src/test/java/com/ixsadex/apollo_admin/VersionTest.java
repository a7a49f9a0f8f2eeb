/*
 * From a classes directory there is no jar manifest with an Implementation-Version, so
 * version-string falls back to "local".
 */
package com.ixsadex.apollo_admin;

import static org.junit.Assert.assertEquals;

import clojure.lang.RT;
import clojure.lang.Symbol;
import org.junit.Test;

/** version: without an assembled jar the version is "local". */
public class VersionTest {
  @Test
  public void versionIsLocalOutsideAJar() {
    RT.var("clojure.core", "require").invoke(Symbol.intern("com.ixsadex.apollo-admin.version"));
    assertEquals("local", RT.var("com.ixsadex.apollo-admin.version", "version-string").invoke());
  }
}
