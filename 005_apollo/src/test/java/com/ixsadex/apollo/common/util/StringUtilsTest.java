package com.ixsadex.apollo.common.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StringUtilsTest {

  @Test
  public void replacesInOnePassLeftmostFirst() {
    // replaced text is not searched again, so "a" -> "b" -> "c" does not chain
    assertEquals("bc", StringUtils.replaceEach("ab", new String[]{"a", "b"}, new String[]{"b", "c"}, true));
    // at the same position the earlier search string wins
    assertEquals("X-cd", StringUtils.replaceEach("abcd", new String[]{"ab", "abc"}, new String[]{"X-", "Y"}, true));
  }

  @Test
  public void caseInsensitiveMatchesAnyCase() {
    // the find-replace stage lower-cases its keys when the rule is not case sensitive
    assertEquals("New York and New York", StringUtils.replaceEach("NYC and nyc",
        new String[]{"nyc"}, new String[]{"New York"}, false));
    assertEquals("NYC", StringUtils.replaceEach("NYC", new String[]{"nyc"}, new String[]{"x"}, true));
  }
}
