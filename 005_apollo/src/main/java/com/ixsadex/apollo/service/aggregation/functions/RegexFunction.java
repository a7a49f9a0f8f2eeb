/*
 * Applies one compiled regex to the string source values, either splitting them into pieces
 * (optionally lowercased) or replacing every match with a replacement string. Results are appended
 * to a list at targetField, on the event or the result depending on toEvent, so values from many
 * events collect in the same list. A missing or invalid regex, or a missing replacement in replace
 * mode, turns the function into "noop"; nothing is done at finish.
 */
package com.ixsadex.apollo.service.aggregation.functions;

import com.ixsadex.apollo.aggregation.Aggregatable;
import com.ixsadex.apollo.aggregation.AggregationContext;
import com.ixsadex.apollo.aggregation.Function;
import com.ixsadex.apollo.aggregation.FunctionSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegexFunction extends Function {

  public static final String F_REPLACE = "replace";
  public static final String F_SPLIT = "split";
  
  private String regex = null;
  private Pattern regexPattern = null;
  private String replace = null;
  private boolean splitLowercase = false;
  
  public static final String SP_REGEX = "regex";
  public static final String SP_SPLIT_LOWER = "lower";
  public static final String SP_REPLACE = "replace";
  
  public RegexFunction(FunctionSpec spec, AggregationContext context) {
    super(spec, context);
    regex = getStringParam(SP_REGEX);
    // On an empty or invalid regex regexPattern stays null; switching to "noop" keeps split and
    // replace from ever using it.
    if (regex == null || regex.length() == 0) {
      LOG.warn("Empty regex in " + spec + ", disabling");
      spec.type = "noop";
    } else {
      try {
        regexPattern = Pattern.compile(regex);
      } catch (PatternSyntaxException pe) {
        LOG.warn("Invalid regex in " + spec + ", disabling");
        spec.type = "noop";
      }
    }
    splitLowercase = getBooleanParam(SP_SPLIT_LOWER, false);
    replace = getStringParam(SP_REPLACE);
    // Only replace mode needs a replacement string; split works without one.
    if (F_REPLACE.equals(spec.type) && replace == null) {
      LOG.warn("Missing replace pattern in " + spec + ", disabling");
      spec.type = "noop";
    }
  }

  @Override
  public boolean processEvent(String key, Aggregatable event) {
    switch (spec.type) {
    case F_REPLACE:
      replace(key, event);
      break;

    case F_SPLIT:
      split(key, event);
      break;
    }
    return true;
  }

  public void split(String key, Aggregatable event) {
    Aggregatable result = context.getResult(key);
    List<String> values = getStringValues(event, result);
    if (values.isEmpty()) return;
    @SuppressWarnings("unchecked")
    List<String> pieces = (List<String>)getFirstFieldValue(event, result, targetField, toEvent);
    if (pieces == null) {
      pieces = new ArrayList<String>();
      setField(event, result, targetField, pieces);
    }
    for (String value : values) {
      // Pattern.split drops trailing empty strings: "a,,b," split on "," gives "a", "" and "b".
      String[] parts = regexPattern.split(value);
      for (String part : parts) {
        if (splitLowercase) {
          // A fixed locale keeps lowercasing the same on every platform default locale, such as
          // one with Turkish dotted and dotless i rules.
          part = part.toLowerCase(Locale.US);
        }
        pieces.add(part);
      }
    }
  }
  
  public void replace(String key, Aggregatable event) {
    Aggregatable result = context.getResult(key);
    List<String> values = getStringValues(event, result);
    if (values.isEmpty()) return;
    @SuppressWarnings("unchecked")
    List<String> replaced = (List<String>)getFirstFieldValue(event, result, targetField, toEvent);
    if (replaced == null) {
      replaced = new ArrayList<String>();
      setField(event, result, targetField, replaced);
    }
    for (String value : values) {
      // The replacement is a Matcher replacement string, so "$1" inserts group 1 and a literal
      // dollar or backslash must be escaped.
      String replacedValue = regexPattern.matcher(value).replaceAll(replace);
      replaced.add(replacedValue);
    }
  }
  
  @Override
  public void finishResult(String key, Aggregatable result) {
    // no-op
  }

}
