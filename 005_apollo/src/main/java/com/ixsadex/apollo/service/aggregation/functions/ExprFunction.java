package com.ixsadex.apollo.service.aggregation.functions;

import com.ixsadex.apollo.aggregation.Aggregatable;
import com.ixsadex.apollo.aggregation.AggregationContext;
import com.ixsadex.apollo.aggregation.Function;
import com.ixsadex.apollo.aggregation.FunctionSpec;
import com.ixsadex.apollo.util.ScriptEngineFactory;

import javax.script.ScriptContext;
import javax.script.SimpleScriptContext;

/**
 * Sets the target from a JavaScript expression (param "expr") over the finished result: each
 * source field is a variable holding the result's first value of that field (non-word characters
 * in names become '_'), e.g. "sum_d / count_d". Runs when the result is finished, after the other
 * functions have updated it; a missing variable or a non-finite outcome leaves the target alone.
 */
public class ExprFunction extends Function {

  public static final String F_EXPR = "expr";
  public static final String SP_EXPR = "expr";

  private final String expr;

  public ExprFunction(FunctionSpec spec, AggregationContext context) {
    super(spec, context);
    expr = getStringParam(SP_EXPR);
    if (expr == null || expr.trim().isEmpty() || targetField == null) {
      LOG.warn("Missing expr or target in " + spec + ", disabling");
      spec.type = "noop";
    }
  }

  @Override
  public boolean processEvent(String key, Aggregatable event) {
    return true;
  }

  @Override
  public void finishResult(String key, Aggregatable result) {
    SimpleScriptContext ctx = new SimpleScriptContext();
    if (sourceFields != null) {
      for (String fld : sourceFields) {
        Object v = result.getFirstFieldValue(fld);
        if (v == null) return;
        ctx.setAttribute(safeVarName(fld), v, ScriptContext.ENGINE_SCOPE);
      }
    }
    Object res;
    try {
      res = ScriptEngineFactory.get().eval(expr, ctx);
    } catch (Exception e) {
      throw new RuntimeException("Error evaluating '" + expr + "' for " + key, e);
    }
    if (res instanceof Number) {
      double d = ((Number) res).doubleValue();
      if (Double.isNaN(d) || Double.isInfinite(d)) return;
      result.setField(targetField, Double.valueOf(d));
    } else if (res != null) {
      result.setField(targetField, res);
    }
  }
}
