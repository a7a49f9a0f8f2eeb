package com.ixsadex.apollo.service.aggregation;

import com.ixsadex.apollo.aggregation.AggregationContext;
import com.ixsadex.apollo.aggregation.Function;
import com.ixsadex.apollo.aggregation.FunctionSpec;

import java.util.Set;

/**
 * Builds the aggregate functions of the types it names; implementations are bound into the set
 * FunctionFactory is given.
 */
public interface FunctionBuilder {

  Set<String> getFunctionTypes();

  Function buildFunction(FunctionSpec spec, AggregationContext context) throws Exception;
}
