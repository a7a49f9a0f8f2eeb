package com.ixsadex.apollo.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A version string that compares the way release versions are ordered: numbers numerically
 * ("1.10" > "1.9"), missing parts count as 0 ("1.0" = "1"), and a qualifier before the release
 * ranks below it: alpha < beta < milestone < rc < snapshot < release < sp; other qualifiers come
 * after those, alphabetically. Parts are separated by '.', '-', '_' or a change between digits
 * and letters ("1.0rc1" = "1.0-rc-1").
 */
public class ComparableVersion implements Comparable<ComparableVersion> {

  private static final List<String> QUALIFIERS = Arrays.asList("alpha", "beta", "milestone", "rc", "snapshot", "", "sp");

  private final String value;
  private final List<Object> items = new ArrayList<>();

  public ComparableVersion(String version) {
    if (version == null || version.trim().isEmpty()) {
      throw new IllegalArgumentException("Empty version");
    }
    this.value = version.trim();
    String s = value.toLowerCase(Locale.ROOT);
    int start = 0;
    for (int i = 1; i <= s.length(); i++) {
      boolean end = i == s.length();
      if (end || isSeparator(s.charAt(i)) || Character.isDigit(s.charAt(i)) != Character.isDigit(s.charAt(i - 1))) {
        if (start < i && !isSeparator(s.charAt(start))) {
          add(s.substring(start, i));
        }
        start = (!end && isSeparator(s.charAt(i))) ? i + 1 : i;
      }
    }
    if (items.isEmpty()) {
      throw new IllegalArgumentException("Not a version: " + version);
    }
  }

  private static boolean isSeparator(char c) {
    return c == '.' || c == '-' || c == '_';
  }

  private void add(String token) {
    if (Character.isDigit(token.charAt(0))) {
      items.add(Long.valueOf(token));
    } else {
      switch (token) {
        case "a": token = "alpha"; break;
        case "b": token = "beta"; break;
        case "m": token = "milestone"; break;
        case "cr": token = "rc"; break;
        case "ga": case "final": case "release": token = ""; break;
        default: break;
      }
      items.add(token);
    }
  }

  @Override
  public int compareTo(ComparableVersion other) {
    int n = Math.max(items.size(), other.items.size());
    for (int i = 0; i < n; i++) {
      Object a = i < items.size() ? items.get(i) : null;
      Object b = i < other.items.size() ? other.items.get(i) : null;
      int c = compareItems(a, b);
      if (c != 0) {
        return c;
      }
    }
    return 0;
  }

  /**
   * A missing part (null) is 0 against a number and a release against a qualifier; a number ranks
   * above any qualifier.
   */
  private static int compareItems(Object a, Object b) {
    if (a == null && b == null) {
      return 0;
    }
    if (a == null) {
      return -compareItems(b, null);
    }
    if (a instanceof Long) {
      if (b == null) {
        return Long.compare((Long) a, 0L);
      }
      return b instanceof Long ? Long.compare((Long) a, (Long) b) : 1;
    }
    if (b instanceof Long) {
      return "".equals(a) && (Long) b == 0L ? 0 : -1;
    }
    String qa = (String) a;
    String qb = b == null ? "" : (String) b;
    int ra = rank(qa);
    int rb = rank(qb);
    if (ra != rb) {
      return Integer.compare(ra, rb);
    }
    return ra == QUALIFIERS.size() ? qa.compareTo(qb) : 0;
  }

  private static int rank(String qualifier) {
    int i = QUALIFIERS.indexOf(qualifier);
    return i < 0 ? QUALIFIERS.size() : i;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ComparableVersion && compareTo((ComparableVersion) o) == 0;
  }

  @Override
  public int hashCode() {
    // trailing zeros and release markers do not change the version, so they stay out of the hash
    int end = items.size();
    while (end > 0 && (Long.valueOf(0).equals(items.get(end - 1)) || "".equals(items.get(end - 1)))) {
      end--;
    }
    List<Object> key = new ArrayList<>(items.subList(0, end));
    key.replaceAll(o -> "".equals(o) ? Long.valueOf(0) : o);
    return key.hashCode();
  }

  @Override
  public String toString() {
    return value;
  }
}
