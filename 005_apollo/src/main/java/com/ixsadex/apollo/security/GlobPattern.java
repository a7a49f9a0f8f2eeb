/*
 * Compiles slash-separated path globs into regular expressions. lexPath splits a path into
 * segments, and buildPatternString turns each segment into regex. A final '**' matches any number
 * of further segments. A '*' segment matches one segment, or optionally one when it comes last.
 * Other segments are copied with regex metacharacters escaped: an inner '*' becomes a wildcard
 * within the segment, and '{name}' becomes a named group limited to the values given for that name
 * in the params multimap. Bad syntax raises PatternSyntaxException.
 */
package com.ixsadex.apollo.security;

import com.google.common.base.Joiner;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class GlobPattern {
  private static final Logger LOG = LoggerFactory.getLogger(GlobPattern.class);

  private static final Pattern segmentPattern = Pattern.compile("/([^/]+)");
  /**
   * Character-class content shared by the parameter-name check and value escaping. \w already
   * covers digits and underscore.
   */
  private static final String validCharacter = "\\w\\d\\-_";
  private static final Pattern validNamePattern = Pattern.compile("^[" + validCharacter + "]+$");

  public List<String> lexPath(String path) {
    // Trailing slashes are stripped, and empty segments never match. Text before the first slash
    // is dropped, so '/a//b/' lexes to [a, b] and 'x/b' lexes to [b].
    path = path.replaceAll("/+$", "");
    Matcher matcher = segmentPattern.matcher(path);
    List<String> segmentMatches = new ArrayList<>();
    while (matcher.find())
      segmentMatches.add(matcher.group(1));
    return segmentMatches;
  }

  public Pattern compile(String path, Multimap<String, String> params) {
    return Pattern.compile(buildPatternString(path, params));
  }

  public String buildPatternString(String path, Multimap<String, String> params) {
    List<String> pathTokens = lexPath(path);
    StringBuilder regex = new StringBuilder();
    // Offset of the current segment, used for error positions. Only literal segments advance it.
    int p = 0;
    for (int i = 0; i < pathTokens.size(); i++) {
      String pathToken = pathTokens.get(i);
      if (pathToken.equals("**")) {
        if (i == pathTokens.size() - 1) {
          regex.append("(?:/[^/]+)*");
        } else {
          error("Double star pattern must be terminal", path, p + 2);
        }
      } else if (pathToken.equals("*")) {
        if (i == pathTokens.size() - 1) {
          regex.append("(?:/[^/]+)?");
        } else {
          regex.append("/[^/]+");
        }
      } else {
        StringBuilder captureNameBuilder = new StringBuilder();
        boolean inCapture = false;
        regex.append('/');
        for (int j = 0; j < pathToken.length(); j++) {
          char c = pathToken.charAt(j);
          if (inCapture) {
            switch (c) {
              // The group name has already been copied into the regex as it was read, and it is
              // validated here. For example, '{user}' with user -> [bob, a*] emits
              // (?<user>bob|a[^/]*).
              case '}':
                regex.append('>');
                String captureName = captureNameBuilder.toString();
                if (!isValidParamName(captureName))
                  error("Capture names must be alphanumeric, got '" + captureName + "'", path, p + j);
                if (!params.containsKey(captureName))
                  error("No values were given for parameter '" + captureName + "'", path, p + j);
                regex.append(compileParamValues(params.get(captureName)));
                regex.append(')');
                inCapture = false;
                captureNameBuilder = new StringBuilder();
                break;
              default:
                regex.append(c);
                captureNameBuilder.append(c);
                break;
            }
          } else {
            switch (c) {
              case '*':
                regex.append("[^/]*");
                break;
              case '{':
                regex.append("(?<");
                inCapture = true;
                break;
              case '}':
                error("Unopened capture", path, p + j + 1);
                break;
              // These regex metacharacters get a backslash and then fall through to the default
              // append, so 'a.b' becomes a\.b.
              case '$':
              case '.':
              case '[':
              case ']':
              case '^':
              case '(':
              case ')':
              case '+':
              case '|':
              case '!':
              case '?':
                regex.append('\\');
              default:
                regex.append(c);
            }
          }
        }
        // The +1 counts the segment's leading slash.
        p += pathToken.length() + 1;
      }
    }

    LOG.debug("Compiled glob pattern {}", regex);
    return regex.toString();
  }

  public String sanitizeParamValue(String value) {
    // A lone '*' value must match a non-empty segment, while a '*' inside a value may match
    // nothing.
    if (value.equals("*"))
      return "[^/]+";
    // Every character outside the valid set and '*' gets a backslash. For example, 'a.b*' becomes
    // a\.b* and then a\.b[^/]* after the star replacement.
    String sanitized = value.replaceAll("([^" + validCharacter + "\\*])", "\\\\$1");
    return sanitized.replaceAll("\\*", "[^/]*");
  }

  public boolean isValidParamName(String name) {
    return validNamePattern.matcher(name).matches();
  }

  public String compileParamValues(Collection<String> values) {
    List<String> sanitizedValues = new ArrayList<>();
    for (String value : values)
      sanitizedValues.add(sanitizeParamValue(value));
    // The sanitized values become alternatives inside the named group.
    return Joiner.on('|').join(sanitizedValues);
  }

  private void error(String message, String pattern, int pos) {
    throw new PatternSyntaxException(message, pattern, pos);
  }
}
