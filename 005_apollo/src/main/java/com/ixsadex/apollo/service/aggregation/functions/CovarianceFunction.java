/*
 * Accumulates, per aggregation key, a running covariance matrix over two or more numeric source
 * fields and, for "correlation", a standard deviation per field, then writes one output value for
 * each pair of source fields. processEvent dispatches on spec.type to cov or corr, which keep
 * their working state (covariance object, row counter, deviation map) as extra fields on the key's
 * result. finishResult, or an immediate finish when toEvent is set, reads and removes that state
 * and emits fields named "first.second.target". corr is built on cov, and corr_finish on
 * cov_finish with storing turned off.
 */
package com.ixsadex.apollo.service.aggregation.functions;

import com.ixsadex.apollo.aggregation.Aggregatable;
import com.ixsadex.apollo.aggregation.AggregationContext;
import com.ixsadex.apollo.aggregation.Function;
import com.ixsadex.apollo.aggregation.FunctionSpec;

import java.util.HashMap;

import org.apache.commons.math3.stat.correlation.StorelessCovariance;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;

public class CovarianceFunction extends Function {

  public static final String F_COVARIANCE = "covariance";
  public static final String F_CORRELATION = "correlation";

  protected String targetCovField;
  
  public CovarianceFunction(FunctionSpec spec, AggregationContext context) {
    super(spec, context);
    // With fewer than two source fields there is no pair to output, so the type becomes "noop",
    // which matches no case in processEvent or finishResult.
    if (spec.sourceFields.size() < 2) {
      LOG.warn("invalid sourceFields.size()=" + spec.sourceFields.size() + ", should be >= 2, disabling.");
      spec.type = "noop";
    }
    // Name of the extra result field holding the running StorelessCovariance, built from this
    // instance's hashCode() and the target field; cov_finish removes it again.
    targetCovField = "_" + hashCode() + spec.targetField + "_cov_";
  }

  /**
   * Note: since covariance functions produce multiple output fields, these fields always
   * correspond to a particular source field combination and they are added in the {@link #finishResult(String, Aggregatable)}
   * method.
   */
  @Override
  public boolean processEvent(String key, Aggregatable event) {
    switch (spec.type) {
    case F_COVARIANCE:
      cov(key, event);
      break;

    case F_CORRELATION:
      corr(key, event);
      break;
    }
    return true;
  }

  // extract a single row of source values, or null if none of them is numeric
  private double[] getCovarianceRow(String key, Aggregatable event) {
    Aggregatable result = context.getResult(key);
    double[] res = new double[sourceFields.size()];
    boolean valid = false;
    for (int i = 0; i < sourceFields.size(); i++) {
      Object v = getFirstFieldValue(event, result, sourceFields.get(i), fromEvent);
      if (v == null) {
        res[i] = 0;
      } else if (v instanceof Number) {
        res[i] = ((Number) v).doubleValue();
        valid = true;
      } else { // parse
        try {
          Double d = Double.parseDouble(String.valueOf(v));
          res[i] = d;
          valid = true;
        } catch (Exception e) {
          res[i] = 0;
        }
      }
    }
    if (valid) {
      return res;
    } else {
      return null;
    }
  }

  /**
   * This returns a single row of the covariance matrix only!
   */
  public double[] cov(String key, Aggregatable event) {
    Aggregatable result = context.getResult(key);
    // compute a single row
    double[] row = getCovarianceRow(key, event);
    if (row == null) return null;
    // The covariance object is created lazily on the first valid row and sized to the number of
    // source fields, so every later row must have that same length.
    StorelessCovariance covariance = (StorelessCovariance)result.getFirstFieldValue(targetCovField);
    if (covariance == null) {
      covariance = new StorelessCovariance(sourceFields.size());
      result.addField(targetCovField, covariance);
    }
    covariance.increment(row);
    // Counts accepted rows so cov_finish can refuse to output anything from fewer than two rows.
    Integer cnt = (Integer)result.getFirstFieldValue(targetCounterField);
    int count = (cnt != null ? cnt : 0);
    count++;
    result.setField(targetCounterField, count);
    // For plain covariance with toEvent, the pair values are written onto the event right away;
    // correlation instead finishes in corr, after its deviations are updated.
    if (spec.type.equals(F_COVARIANCE) && toEvent) {    
      cov_finish(key, event, true);
    }
    return row;
  }

  public void corr(String key, Aggregatable event) {
    Aggregatable result = context.getResult(key);
    // Reuses cov for the matrix and counter; a null row means nothing was added, so the deviations
    // must not be updated either.
    double[] row = cov(key, event);
    if (row == null) return;
    @SuppressWarnings("unchecked")
    HashMap<String, StandardDeviation> stdevs = (HashMap<String, StandardDeviation>)result.getFirstFieldValue(targetStatField);
    // One StandardDeviation per source field, keyed by field name, created together on the first
    // valid row.
    if (stdevs == null) {
      stdevs = new HashMap<String, StandardDeviation>();
      for (String f : sourceFields) {
        stdevs.put(f, new StandardDeviation());
      }
      result.addField(targetStatField, stdevs);
    }
    for (int i = 0; i < sourceFields.size(); i++) {
      StandardDeviation deviation = stdevs.get(sourceFields.get(i));
      // row[i] lines up with sourceFields.get(i) because getCovarianceRow fills slots in the same
      // order.
      deviation.increment(row[i]);
    }
    if (toEvent) {
      corr_finish(key, event);
    }
  }

  @Override
  public void finishResult(String key, Aggregatable result) {
    switch (spec.type) {
    case F_COVARIANCE:
      cov_finish(key, result, true);
      break;

    case F_CORRELATION:
      corr_finish(key, result);
    }
  }

  /**
   * This method finishes the aggregation and produces the output fields if needed.
   * Returns the StorelessCovariance, or null if there is no or insufficient data.
   */
  public StorelessCovariance cov_finish(String key, Aggregatable result, boolean store) {
    // The counter and covariance are removed before the count check, so a second call on the same
    // result returns null; a result is finished only once.
    Integer cnt = (Integer)result.getFirstFieldValue(targetCounterField);
    if (cnt == null) return null;
    result.removeFields(targetCounterField);
    StorelessCovariance covariance = (StorelessCovariance)result.getFirstFieldValue(targetCovField);
    if (covariance == null) return null;
    result.removeFields(targetCovField);
    int count = (cnt != null ? cnt : 0);
    // Covariance needs at least two rows; one row yields no output even though its state is
    // already discarded.
    if (count < 2) return null;
    if (store) {
      // Only the upper triangle (i < j) is written: fields a, b, c with target T give a.b.T, a.c.T
      // and b.c.T.
      double[][] data = covariance.getData();
      for (int i = 0; i < sourceFields.size(); i++) {
        for (int j = i + 1; j < sourceFields.size(); j++) {
          result.addField(sourceFields.get(i) + "." + sourceFields.get(j) + "." + targetField, data[i][j]);
        }
      }
    }
    return covariance;
  }

  @SuppressWarnings("unchecked")
  public void corr_finish(String key, Aggregatable result) {
    // Store is off so only the matrix is used; the deviation map is removed from the result
    // whether or not output follows.
    StorelessCovariance covariance = cov_finish(key, result, false);
    HashMap<String, StandardDeviation> stddevs = (HashMap<String, StandardDeviation>)result.getFirstFieldValue(targetStatField);
    result.removeFields(targetStatField);
    if (covariance == null) return; // empty
    if (stddevs == null) return;
    double[][] data = covariance.getData();
    for (int i = 0; i < sourceFields.size(); i++) {
      for (int j = i + 1; j < sourceFields.size(); j++) {
        double res;
        double devX = stddevs.get(sourceFields.get(i)).getResult();
        double devY = stddevs.get(sourceFields.get(j)).getResult();
        // A field with zero deviation (the same value in every row) would divide by zero, so that
        // pair is reported as NaN.
        if (devX == 0. || devY == 0.) {
          res = Double.NaN;
        } else {
          // Pearson correlation is covariance over the product of the two deviations: cov 2.0 with
          // deviations 1.0 and 4.0 gives 0.5.
          res = data[i][j] / (devX * devY);
        }
        result.addField(sourceFields.get(i) + "." + sourceFields.get(j) + "." + targetField, res);
      }
    }
  }

}
