/*
 * Checks that get-int finds a system property by its keyword name and parses it, and returns the
 * default when the setting is missing.
 */
package com.ixsadex.apollo_admin.lib;

import static org.junit.Assert.assertEquals;

import clojure.lang.RT;
import clojure.lang.Symbol;
import org.junit.Test;

/** lib.env: settings from system properties (and the environment) read as ints. */
public class EnvTest {
  @Test
  public void readsIntSettingsWithDefaults() {
    // The property is set before the require, so it is present whenever the namespace first reads
    // its settings.
    System.setProperty("apolloadmin.env-test.timeout", "1500");
    RT.var("clojure.core", "require").invoke(Symbol.intern("com.ixsadex.apollo-admin.lib.env"));
    Object getInt = RT.var("com.ixsadex.apollo-admin.lib.env", "get-int");
    // The keyword's dashes stand for the property's dots here, and the string "1500" comes back as
    // a number.
    assertEquals(1500, ((clojure.lang.IFn) getInt).invoke(RT.keyword(null, "apolloadmin-env-test-timeout"), 60000));
    // There is no such setting, so the default 60000 is returned.
    assertEquals(60000, ((clojure.lang.IFn) getInt).invoke(RT.keyword(null, "apolloadmin-env-test-missing"), 60000));
  }
}
