/*
 * Abstract base for creating named EventAggregator instances. Subclasses supply newInstance and
 * getName, and build joins them by creating an aggregator and initializing it with that name, the
 * context and the injected FunctionFactory.
 */
package com.ixsadex.apollo.service.aggregation;

import com.google.inject.Inject;
import com.ixsadex.apollo.aggregation.AggregationContext;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public abstract class AggregatorBuilder {
  private static final Logger LOG = LoggerFactory.getLogger(AggregatorBuilder.class);

  protected FunctionFactory functionFactory;
  
  @Inject
  public AggregatorBuilder(FunctionFactory functionFactory) {
    this.functionFactory = functionFactory;
  }


  /**
   * Any Exception or Error from construction or init is logged and becomes a null return, so
   * callers must check for null.
   */
  public EventAggregator build(AggregationContext context) {
    try {
      EventAggregator aggregator = newInstance();
      aggregator.init(getName(), context, functionFactory);
      return aggregator;
    } catch (Exception | Error e) {
      LOG.warn("Error creating aggregator " + this, e);
      return null;
    }
  }

  public abstract EventAggregator newInstance();

  public abstract String getName();

  @Override
  public String toString() {
    // Calls newInstance only to report the class, so every toString creates an extra aggregator.
    return new StringBuilder().append("AggregatorBuilder [name='").append(getName()).append("'")
        .append(", aggregatorClass=").append(newInstance().getClass()).append("]").toString();
  }
}
