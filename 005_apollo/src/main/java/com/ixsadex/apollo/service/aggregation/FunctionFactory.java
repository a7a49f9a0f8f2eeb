/*
 * Maps each function type name to the FunctionBuilder that creates functions of that type. The
 * constructor registers every injected builder under each type it reports, so when two builders
 * claim a type the later one in the set's iteration order wins. registerFunctionBuilder replaces
 * entries the same way. buildFunction checks its inputs, looks up the builder by the spec's type
 * and delegates to it.
 */
package com.ixsadex.apollo.service.aggregation;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.aggregation.AggregationContext;
import com.ixsadex.apollo.aggregation.Function;
import com.ixsadex.apollo.aggregation.FunctionSpec;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@AutoBindSingleton
@Singleton
public class FunctionFactory {
  private static final Logger LOG = LoggerFactory.getLogger(FunctionFactory.class);

  Map<String, FunctionBuilder> builderMap = new HashMap<>();
  
  @Inject
  public FunctionFactory(Set<FunctionBuilder> builders) {
    for (FunctionBuilder fb : builders) {
      for (String t : fb.getFunctionTypes()) {
        builderMap.put(t, fb);
        LOG.debug("Adding FunctionBuilder for type '{}'", t);
      }
    }
    LOG.info("Initialized {}", this);
  }

  public void registerFunctionBuilder(String functionType, FunctionBuilder builder) {
    builderMap.put(functionType, builder);
  }
  
  /**
   * Every failure is a plain Exception, which EventAggregator.init catches to skip that spec and
   * keep the remaining functions.
   */
  public Function buildFunction(FunctionSpec spec, AggregationContext context) throws Exception {
    if (spec == null) throw new Exception("Function spec cannot be null.");
    if (spec.type == null) throw new Exception("Function spec type cannot be null.");
    if (context == null) throw new Exception("Function AggregationContext cannot be null.");
    FunctionBuilder fb = builderMap.get(spec.type);
    if (fb == null) throw new Exception("Function type '" + spec.type + "' not supported, spec: " + spec);
    return fb.buildFunction(spec, context);
  }
}
