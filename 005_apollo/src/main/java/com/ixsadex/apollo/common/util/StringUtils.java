package com.ixsadex.apollo.common.util;

/**
 * String replacement beyond commons-lang's.
 */
public final class StringUtils {

  private StringUtils() {
  }

  /**
   * Replaces every occurrence of each search string by the replacement at the same index, in one
   * pass from left to right: at each point the leftmost match wins, and of matches starting at the
   * same place the first in the array; replaced text is not searched again. Without case
   * sensitivity the search strings match regardless of case. Null or empty search strings are
   * skipped; arrays of different lengths are an error.
   */
  public static String replaceEach(String text, String[] searchList, String[] replacementList, boolean caseSensitive) {
    if (text == null || text.isEmpty() || searchList == null || searchList.length == 0 || replacementList == null) {
      return text;
    }
    if (searchList.length != replacementList.length) {
      throw new IllegalArgumentException("Search and replace arrays differ in length: "
          + searchList.length + " vs " + replacementList.length);
    }
    StringBuilder sb = null;
    int pos = 0;
    while (true) {
      int bestIndex = -1;
      int best = -1;
      for (int i = 0; i < searchList.length; i++) {
        String search = searchList[i];
        if (search == null || search.isEmpty() || replacementList[i] == null) {
          continue;
        }
        int idx = indexOf(text, search, pos, caseSensitive);
        if (idx >= 0 && (bestIndex < 0 || idx < bestIndex)) {
          bestIndex = idx;
          best = i;
        }
      }
      if (bestIndex < 0) {
        break;
      }
      if (sb == null) {
        sb = new StringBuilder(text.length());
      }
      sb.append(text, pos, bestIndex).append(replacementList[best]);
      pos = bestIndex + searchList[best].length();
    }
    if (sb == null) {
      return text;
    }
    return sb.append(text, pos, text.length()).toString();
  }

  private static int indexOf(String text, String search, int from, boolean caseSensitive) {
    if (caseSensitive) {
      return text.indexOf(search, from);
    }
    for (int i = from; i + search.length() <= text.length(); i++) {
      if (text.regionMatches(true, i, search, 0, search.length())) {
        return i;
      }
    }
    return -1;
  }
}
