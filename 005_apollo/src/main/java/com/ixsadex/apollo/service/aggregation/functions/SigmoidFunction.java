/*
 * Sums numeric source values into a running double at targetField and maps it through intercept +
 * weight * tanh(slope * x). In "final" mode (the default) the map is applied once to the total in
 * finishResult; otherwise each event's sum is mapped before being added. When toEvent is set,
 * finishResult runs on the event right after each update.
 */
package com.ixsadex.apollo.service.aggregation.functions;

import com.ixsadex.apollo.aggregation.Aggregatable;
import com.ixsadex.apollo.aggregation.AggregationContext;
import com.ixsadex.apollo.aggregation.Function;
import com.ixsadex.apollo.aggregation.FunctionSpec;

import java.util.List;

public class SigmoidFunction extends Function {

  public static final String SP_SIG_WEIGHT = "weight";
  public static final String SP_SIG_INTERCEPT = "intercept";
  public static final String SP_SIG_SLOPE = "slope";
  public static final String SP_SIG_FINAL = "final";

  private boolean sigmoidFinal = true;
  private double sigmoidIntercept = 0.0;
  private double sigmoidSlope = 1.0;
  private double sigmoidW = 1.0;

  public SigmoidFunction(FunctionSpec spec, AggregationContext context) {
    super(spec, context);
    Number n = getNumericParam(SP_SIG_WEIGHT);
    if (n != null) {
      sigmoidW = n.doubleValue();
    }
    n = getNumericParam(SP_SIG_INTERCEPT);
    if (n != null) {
      sigmoidIntercept = n.doubleValue();
    }
    n = getNumericParam(SP_SIG_SLOPE);
    if (n != null) {
      sigmoidSlope = n.doubleValue();
    }
    sigmoidFinal = getBooleanParam(SP_SIG_FINAL, true);
  }

  @Override
  public boolean processEvent(String key, Aggregatable event) {
    Aggregatable result = context.getResult(key);
    List<Number> values = getNumericValues(event, result);
    if (values.isEmpty()) return true;
    // The running total is read from the event or the result depending on toEvent and starts at 0.
    Double boxed = (Double)getFirstFieldValue(event, result, targetField, toEvent);
    if (boxed == null) {
      boxed = new Double(0.0);
    }
    double res = boxed.doubleValue();
    double val = 0;
    for (Number n : values) {
      val += n.doubleValue();
    }
    // Example with defaults: event sums 1 and 2 give a total of 3 and then tanh(3) ≈ 0.995 at
    // finish; in cumulative mode the field holds tanh(1) + tanh(2) ≈ 1.726.
    if (sigmoidFinal) {
      res += val;
    } else { // cumulate sigmoid
      val = sigmoid(sigmoidIntercept, sigmoidW, sigmoidSlope, val);
      res += val;
    }
    setField(event, result, targetField, Double.valueOf(res));
    if (toEvent) {
      finishResult(key, event);
    }
    return true;
  }

  // intercept + weight * tanh(slope * value)
  private double sigmoid(double intercept, double w, double slope, double v) {
    return (intercept + w * Math.tanh(slope * v));
  }

  @Override
  public void finishResult(String key, Aggregatable result) {
    Double v = (Double)result.getFirstFieldValue(targetField);
    if (v == null) return; // already finished
    // In cumulative mode each event's sum is already mapped, so the stored sum is left as it is.
    if (sigmoidFinal) {
      v = sigmoid(sigmoidIntercept, sigmoidW, sigmoidSlope, v);
      result.setField(targetField, v);
    }
  }
}
