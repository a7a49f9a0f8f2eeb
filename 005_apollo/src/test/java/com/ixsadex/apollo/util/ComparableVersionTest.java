package com.ixsadex.apollo.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The ZooKeeper defaults are replaced only when the local app.version is newer, so the order
 * has to be the release order, not the text order.
 */
public class ComparableVersionTest {

  private static int cmp(String a, String b) {
    return Integer.signum(new ComparableVersion(a).compareTo(new ComparableVersion(b)));
  }

  @Test
  public void numbersCompareNumerically() {
    assertEquals(1, cmp("2.10.0", "2.9.3"));
    assertEquals(-1, cmp("1.9", "1.10"));
  }

  @Test
  public void missingPartsAreZero() {
    assertEquals(0, cmp("2.1", "2.1.0"));
    assertEquals(new ComparableVersion("2.1").hashCode(), new ComparableVersion("2.1.0.0").hashCode());
    assertEquals(1, cmp("2.1.0.1", "2.1"));
  }

  @Test
  public void preReleasesRankBelowTheRelease() {
    assertEquals(-1, cmp("2.1.0-SNAPSHOT", "2.1.0"));
    assertEquals(-1, cmp("2.1.0-alpha1", "2.1.0-beta"));
    assertEquals(-1, cmp("2.1.0-RC2", "2.1.0-SNAPSHOT"));
    assertEquals(0, cmp("2.1.0rc1", "2.1.0-cr-1"));
    assertEquals(1, cmp("2.1.0-sp1", "2.1.0"));
    assertEquals(1, cmp("2.1.1-SNAPSHOT", "2.1.0"));
  }

  @Test(expected = IllegalArgumentException.class)
  public void emptyIsNoVersion() {
    new ComparableVersion(" ");
  }
}
