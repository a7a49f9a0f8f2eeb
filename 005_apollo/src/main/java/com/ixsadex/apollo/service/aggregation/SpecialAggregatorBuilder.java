package com.ixsadex.apollo.service.aggregation;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.netflix.governator.annotations.AutoBindSingleton;

/**
 * The aggregator the built-in definitions name: an EventAggregator running the definition's
 * functions and scripts.
 */
@Singleton
@AutoBindSingleton(baseClass = AggregatorBuilder.class, multiple = true)
public class SpecialAggregatorBuilder extends AggregatorBuilder {

  public static final String NAME = "special";

  @Inject
  public SpecialAggregatorBuilder(FunctionFactory functionFactory) {
    super(functionFactory);
  }

  @Override
  public EventAggregator newInstance() {
    return new EventAggregator();
  }

  @Override
  public String getName() {
    return NAME;
  }
}
