/*
 * Builds a t-digest of numeric source values per key and, at finish, either emits evenly spaced
 * quantiles ("quantiles") or the digest's centroid means and counts ("histogram"). The digest
 * lives on the key's result under targetStatField until a finish method removes it, so each result
 * is finished only once. With toEvent set, each event is finished as soon as its values are added.
 */
package com.ixsadex.apollo.service.aggregation.functions;

import com.ixsadex.apollo.aggregation.Aggregatable;
import com.ixsadex.apollo.aggregation.AggregationContext;
import com.ixsadex.apollo.aggregation.Function;
import com.ixsadex.apollo.aggregation.FunctionSpec;
import com.tdunning.math.stats.Centroid;
import com.tdunning.math.stats.TDigest;

import java.util.List;

public class QuantilesFunction extends Function {

  public static final String F_QUANTILES = "quantiles";
  public static final String F_HISTOGRAM = "histogram";

  public static final String SP_QUANTILES = "quantiles";
  public static final String SP_QUANTILES_MULTIVAL = "multiValued";
  
  public static final int DEFAULT_NUM_QUANTILES = 10;
  
  private double quantileFract = 0.1;
  private boolean quantileMultival = false;
  private int quantileNum = DEFAULT_NUM_QUANTILES;

  public QuantilesFunction(FunctionSpec spec, AggregationContext context) throws Exception {
    super(spec, context);
    // The "quantiles" parameter is the number of equal intervals; fewer than two is rejected by
    // throwing from the constructor.
    Number n = getNumericParam(SP_QUANTILES);
    if (n != null) {
      quantileNum = n.intValue();
      if (quantileNum < 2) {
        throw new Exception(SP_QUANTILES + " should be > 1");
      }
    }
    // The step between quantiles: 4 intervals give 0.25, so output is taken at q = 0, 0.25, 0.5,
    // 0.75 and 1.
    quantileFract = 1.0 / (double)quantileNum;
    quantileMultival = getBooleanParam(SP_QUANTILES_MULTIVAL, false);
  }

  @Override
  public boolean processEvent(String key, Aggregatable event) {
    switch (spec.type) {
    case F_QUANTILES:
      quantiles(key, event);
      break;

    case F_HISTOGRAM:
      histogram(key, event);
      break;
    }
    return true;
  }

  public void histogram(String key, Aggregatable event) {
    quantiles(key, event);
    if (toEvent) {
      histogram_finish(key, event);
    }
  }

  public void quantiles(String key, Aggregatable event) {
    Aggregatable result = context.getResult(key);
    List<Number> values = getNumericValues(event, result);
    if (values.isEmpty()) return;
    TDigest digest = (TDigest)result.getFirstFieldValue(targetStatField);
    if (digest == null) {
      // Compression 100 trades digest size against accuracy; the digest is created on the first
      // non-empty event.
      digest = TDigest.createArrayDigest(100); // XXX make this configurable
      result.addField(targetStatField, digest);
    }
    for (Number n : values) {
      digest.add(n.doubleValue());
    }
    if (spec.type.equals(F_QUANTILES)) {
      if (toEvent) {
        quantiles_finish(key, event);
      }
    }
  }

  @Override
  public void finishResult(String key, Aggregatable result) {
    switch (spec.type) {
    case F_QUANTILES:
      quantiles_finish(key, result);
      break;

    case F_HISTOGRAM:
      histogram_finish(key, result);
      break;
    }
  }

  public void histogram_finish(String key, Aggregatable result) {
    TDigest td = (TDigest)result.getFirstFieldValue(targetStatField);
    if (td == null) return; // already finished
    result.removeFields(targetStatField);
    // With fewer than two points nothing is emitted, though the digest has already been removed.
    if (td.size() < 2) return; // insufficient data
    Centroid prev = null;
    int count = 0;
    // Centroids come in order of mean; neighbours with equal means are merged into one entry.
    // Example: means 1, 1, 3 with counts 2, 1, 4 give means [1, 3] and counts [3, 4].
    for (Centroid c : td.centroids()) {
      if (prev != null) {
        if (prev.mean() == c.mean())  {
          count += c.count();
          continue;
        } else {
          result.addField("means." + targetField, prev.mean());
          result.addField("counts." + targetField, count);
        }
      }
      count = c.count();
      prev = c;
    }
    // The loop only writes a group when a new mean appears, so the last group is written here.
    if (prev != null) {
      result.addField("means." + targetField, prev.mean());
      result.addField("counts." + targetField, count);
    }
  }

  public void quantiles_finish(String key, Aggregatable result) {
    TDigest td = (TDigest)result.getFirstFieldValue(targetStatField);
    if (td == null) return; // already finished
    result.removeFields(targetStatField);
    if (td.size() < 2) return; // insufficient data
    // The bound is inclusive, giving quantileNum + 1 values from the minimum (q=0) to the maximum
    // (q=1).
    for (int i = 0; i <= quantileNum; i++) {
      double q = i * quantileFract;
      double quant = td.quantile(q);
      // Multi-valued mode appends every quantile to targetField in ascending q order; otherwise
      // each goes to its own field such as "3.target".
      if (quantileMultival) {
        result.addField(targetField, quant);
      } else {
        result.addField(i + "." + targetField, quant);
      }
    }
  }
}
