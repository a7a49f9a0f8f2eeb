package com.ixsadex.apollo.common.util;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Normalises query text so that the same query typed differently is recorded the same way.
 */
public final class QueryUtils {

  private static final Pattern WHITESPACE = Pattern.compile("\\s+");
  // Lucene query syntax characters
  private static final Pattern SYNTAX = Pattern.compile("[+\\-&|!(){}\\[\\]^\"~*?:\\\\/]");

  private QueryUtils() {
  }

  /**
   * Trims the text and turns every run of whitespace into one space; optionally lower-cases it
   * and removes query syntax characters. Null stays null.
   */
  public static String cleanup(String query, boolean lowercase, boolean removeSyntax) {
    if (query == null) {
      return null;
    }
    String s = query;
    if (removeSyntax) {
      s = SYNTAX.matcher(s).replaceAll(" ");
    }
    s = WHITESPACE.matcher(s.trim()).replaceAll(" ");
    if (lowercase) {
      s = s.toLowerCase(Locale.ROOT);
    }
    return s;
  }
}
