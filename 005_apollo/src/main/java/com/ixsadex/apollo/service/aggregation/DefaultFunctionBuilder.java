/*
 * Maps aggregate function type names to implementations. getFunctionTypes advertises the names
 * this builder serves. buildFunction switches on the spec's type and constructs the matching class
 * with the spec and context. Several names share one class, which is given the same spec and so
 * can tell them apart. Bound as one of possibly several FunctionBuilder singletons.
 */
package com.ixsadex.apollo.service.aggregation;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Singleton;
import com.ixsadex.apollo.aggregation.AggregationContext;
import com.ixsadex.apollo.aggregation.Function;
import com.ixsadex.apollo.aggregation.FunctionSpec;
import com.ixsadex.apollo.service.aggregation.functions.CovarianceFunction;
import com.ixsadex.apollo.service.aggregation.functions.ExprFunction;
import com.ixsadex.apollo.service.aggregation.functions.QuantilesFunction;
import com.ixsadex.apollo.service.aggregation.functions.RegexFunction;
import com.ixsadex.apollo.service.aggregation.functions.ScriptFunction;
import com.ixsadex.apollo.service.aggregation.functions.SessionizeFunction;
import com.ixsadex.apollo.service.aggregation.functions.SigmoidFunction;
import com.ixsadex.apollo.service.aggregation.functions.StatsFunction;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.util.Set;

/**
 * Builds the functions in this code base: statistics, expressions, scripts, covariance and
 * correlation, quantiles and histograms, regex replace and split, sessions and sigmoid sums.
 */
@Singleton
@AutoBindSingleton(baseClass = FunctionBuilder.class, multiple = true)
public class DefaultFunctionBuilder implements FunctionBuilder {

  /** SigmoidFunction names no type of its own. */
  public static final String F_SIGMOID = "sigmoid";

  /**
   * Must name exactly the case labels of buildFunction. A name listed here with no case would be
   * advertised yet throw from the default branch. A case with no name here would not be
   * advertised.
   */
  private static final Set<String> TYPES = ImmutableSet.of(
      StatsFunction.F_MAX, StatsFunction.F_MIN, StatsFunction.F_SUM, StatsFunction.F_COUNT, StatsFunction.F_MEAN,
      ExprFunction.F_EXPR, ScriptFunction.F_SCRIPT,
      CovarianceFunction.F_COVARIANCE, CovarianceFunction.F_CORRELATION,
      QuantilesFunction.F_QUANTILES, QuantilesFunction.F_HISTOGRAM,
      RegexFunction.F_REPLACE, RegexFunction.F_SPLIT,
      SessionizeFunction.F_SESSIONIZE, F_SIGMOID);

  @Override
  public Set<String> getFunctionTypes() {
    return TYPES;
  }

  @Override
  public Function buildFunction(FunctionSpec spec, AggregationContext context) throws Exception {
    // A String switch compares with equals, so type names are case-sensitive. A null spec.type
    // throws NullPointerException before any case is tried.
    switch (spec.type) {
      // The five statistic types share one class, which picks its behaviour from spec.type, e.g.
      // "mean" versus "sum".
      case StatsFunction.F_MAX:
      case StatsFunction.F_MIN:
      case StatsFunction.F_SUM:
      case StatsFunction.F_COUNT:
      case StatsFunction.F_MEAN:
        return new StatsFunction(spec, context);
      case ExprFunction.F_EXPR:
        return new ExprFunction(spec, context);
      case ScriptFunction.F_SCRIPT:
        return new ScriptFunction(spec, context);
      case CovarianceFunction.F_COVARIANCE:
      case CovarianceFunction.F_CORRELATION:
        return new CovarianceFunction(spec, context);
      case QuantilesFunction.F_QUANTILES:
      case QuantilesFunction.F_HISTOGRAM:
        return new QuantilesFunction(spec, context);
      case RegexFunction.F_REPLACE:
      case RegexFunction.F_SPLIT:
        return new RegexFunction(spec, context);
      case SessionizeFunction.F_SESSIONIZE:
        return new SessionizeFunction(spec, context);
      // Uses this class's own constant because SigmoidFunction declares none.
      case F_SIGMOID:
        return new SigmoidFunction(spec, context);
      default:
        // Unknown types fail with a checked Exception naming the type and this builder.
        throw new Exception("Function type '" + spec.type + "' not supported by " + getClass().getSimpleName());
    }
  }
}
