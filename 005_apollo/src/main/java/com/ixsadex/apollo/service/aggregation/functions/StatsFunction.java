/*
 * One class serves the five statistic types, choosing its branch from spec.type on every call.
 * processEvent reads the event's numeric source values and the target's running value, then writes
 * the updated statistic back. Mean is the exception: it accumulates in two helper fields on the
 * result, and finishResult turns them into the average and removes them.
 */
package com.ixsadex.apollo.service.aggregation.functions;

import com.ixsadex.apollo.aggregation.Aggregatable;
import com.ixsadex.apollo.aggregation.AggregationContext;
import com.ixsadex.apollo.aggregation.Function;
import com.ixsadex.apollo.aggregation.FunctionSpec;

import java.util.List;

/**
 * Running statistics of the numeric source values: max, min, sum, count (of values) and mean.
 * max, min, sum and count keep the target up to date with every event; mean keeps its sum and
 * count in helper fields of the result and sets the target when the result is finished. Sums of
 * integral values stay integral (Long), so they fit *_l fields.
 */
public class StatsFunction extends Function {

  public static final String F_MAX = "max";
  public static final String F_MIN = "min";
  public static final String F_SUM = "sum";
  public static final String F_COUNT = "count";
  public static final String F_MEAN = "mean";

  public StatsFunction(FunctionSpec spec, AggregationContext context) {
    super(spec, context);
  }

  @Override
  public boolean processEvent(String key, Aggregatable event) {
    Aggregatable result = context.getResult(key);
    List<Number> values = getNumericValues(event, result);
    // With no numeric values or no target field, the event passes on untouched.
    if (values.isEmpty() || targetField == null) return true;
    // The target must hold a Number or nothing; any other type makes this cast throw
    // ClassCastException.
    Number current = (Number) getFirstFieldValue(event, result, targetField, toEvent);
    switch (spec.type) {
    case F_MAX:
    case F_MIN:
      boolean max = F_MAX.equals(spec.type);
      for (Number n : values) {
        // Compares by doubleValue; with no current value the first one wins, and ties keep the
        // earlier value. Max with current 5 and values [3, 7, 7] ends at the first 7.
        if (current == null || (max ? n.doubleValue() > current.doubleValue() : n.doubleValue() < current.doubleValue())) {
          current = n;
        }
      }
      setField(event, result, targetField, current);
      break;
    case F_SUM:
      for (Number n : values) {
        // Current null with values [2, 3L] gives Long 5; adding 0.5 then gives Double 5.5, and the
        // sum stays Double after that.
        current = add(current, n);
      }
      setField(event, result, targetField, current);
      break;
    case F_COUNT:
      long count = (current != null) ? current.longValue() : 0L;
      // Counts values, not events: an event with three source values adds 3.
      setField(event, result, targetField, Long.valueOf(count + values.size()));
      break;
    case F_MEAN:
      // Mean reads and writes its helpers on the result only, so partial sums carry over from
      // event to event.
      Number sum = (Number) result.getFirstFieldValue(targetStatField);
      Number cnt = (Number) result.getFirstFieldValue(targetCounterField);
      double s = (sum != null) ? sum.doubleValue() : 0.0;
      for (Number n : values) {
        s += n.doubleValue();
      }
      result.setField(targetStatField, Double.valueOf(s));
      result.setField(targetCounterField, Long.valueOf(((cnt != null) ? cnt.longValue() : 0L) + values.size()));
      break;
    }
    return true;
  }

  private static boolean integral(Number n) {
    return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
  }

  private static Number add(Number a, Number b) {
    if (a == null) {
      // The first value fixes the type: integral boxes widen to Long, and any other Number becomes
      // Double.
      return integral(b) ? (Number) Long.valueOf(b.longValue()) : (Number) Double.valueOf(b.doubleValue());
    }
    if (integral(a) && integral(b)) {
      // Long addition wraps on overflow with no error.
      return Long.valueOf(a.longValue() + b.longValue());
    }
    return Double.valueOf(a.doubleValue() + b.doubleValue());
  }

  @Override
  public void finishResult(String key, Aggregatable result) {
    // Only mean has work at finish; the other types already hold their final value.
    if (!F_MEAN.equals(spec.type) || targetField == null) return;
    Number sum = (Number) result.getFirstFieldValue(targetStatField);
    Number cnt = (Number) result.getFirstFieldValue(targetCounterField);
    result.removeFields(targetStatField);
    result.removeFields(targetCounterField);
    // A helper sum of 10.0 and count of 4 give a target of 2.5. A missing or zero count leaves the
    // target unset, but the helpers have already been removed.
    if (sum != null && cnt != null && cnt.longValue() > 0) {
      result.setField(targetField, Double.valueOf(sum.doubleValue() / cnt.longValue()));
    }
  }
}
