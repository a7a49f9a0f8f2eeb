/*
 * Aggregate function driven by up to three JavaScript snippets from its spec params. Each snippet
 * is compiled once in the constructor and all of them run against one shared script context. run
 * binds key, event and result before each evaluation and removes event and result afterwards. $,
 * params and logger stay bound for the function's life. A missing or blank script is skipped, and
 * with no aggregate script every event passes.
 */
package com.ixsadex.apollo.service.aggregation.functions;

import com.ixsadex.apollo.aggregation.Aggregatable;
import com.ixsadex.apollo.aggregation.AggregationContext;
import com.ixsadex.apollo.aggregation.Function;
import com.ixsadex.apollo.aggregation.FunctionSpec;
import com.ixsadex.apollo.util.ScriptEngineFactory;

import java.util.Map;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptContext;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

/**
 * Runs JavaScript from its params: "startScript" when a result is started, "aggregateScript" for
 * each event (returning false drops the event from the functions after this one) and
 * "finishScript" when a result is finished. The scripts see $ (this function: emit, discardResult,
 * getResult), key, event, result, params and logger.
 */
public class ScriptFunction extends Function {

  public static final String F_SCRIPT = "script";

  private final CompiledScript startScript;
  private final CompiledScript aggregateScript;
  private final CompiledScript finishScript;
  /**
   * One context serves every run; its bindings persist between calls except event and result,
   * which run removes.
   */
  private final ScriptContext scriptContext = new SimpleScriptContext();

  public ScriptFunction(FunctionSpec spec, AggregationContext context) throws ScriptException {
    super(spec, context);
    startScript = compile("startScript");
    aggregateScript = compile("aggregateScript");
    finishScript = compile("finishScript");
    // $ exposes this object so scripts can call emit, discardResult and getResult.
    scriptContext.setAttribute("$", this, ScriptContext.ENGINE_SCOPE);
    scriptContext.setAttribute("params", spec.params, ScriptContext.ENGINE_SCOPE);
    scriptContext.setAttribute("logger", LOG, ScriptContext.ENGINE_SCOPE);
  }

  private CompiledScript compile(String name) throws ScriptException {
    String script = getStringParam(name);
    // A missing or whitespace-only param yields null, which every caller treats as "no script".
    if (script == null || script.trim().isEmpty()) return null;
    // The engine from ScriptEngineFactory must implement Compilable, otherwise this cast throws
    // ClassCastException.
    return ((Compilable) ScriptEngineFactory.get()).compile(script);
  }

  private Object run(CompiledScript script, String key, Aggregatable event, Aggregatable result) {
    scriptContext.setAttribute("key", key, ScriptContext.ENGINE_SCOPE);
    scriptContext.setAttribute("event", event, ScriptContext.ENGINE_SCOPE);
    scriptContext.setAttribute("result", result, ScriptContext.ENGINE_SCOPE);
    try {
      return script.eval(scriptContext);
    } catch (ScriptException e) {
      // Script errors become unchecked RuntimeExceptions naming the spec, ending the current call.
      throw new RuntimeException("Error in script of " + spec, e);
    } finally {
      // Removing event and result keeps a later run from seeing objects bound by an earlier one;
      // key is simply overwritten on the next run.
      scriptContext.removeAttribute("event", ScriptContext.ENGINE_SCOPE);
      scriptContext.removeAttribute("result", ScriptContext.ENGINE_SCOPE);
    }
  }

  @Override
  public void initializeResult(String key, Map<String, Object> currentTuple) {
    // The start script runs after the base initialization, with the key's current result bound and
    // event null.
    super.initializeResult(key, currentTuple);
    if (startScript != null) {
      run(startScript, key, null, context.getResult(key));
    }
  }

  @Override
  public boolean processEvent(String key, Aggregatable event) {
    if (aggregateScript == null) return true;
    // Only a returned Boolean false drops the event; undefined, null, 0 or any other value keeps
    // it.
    return !Boolean.FALSE.equals(run(aggregateScript, key, event, context.getResult(key)));
  }

  @Override
  public void finishResult(String key, Aggregatable result) {
    if (finishScript != null) {
      run(finishScript, key, null, result);
    }
  }

  /** Sends an event or result straight to the aggregation's output. */
  public void emit(String key, Aggregatable aggregatable) throws Exception {
    // Without a collector the item is logged and dropped, not thrown.
    if (context.getCollector() == null) {
      LOG.warn("No AggregationCollector - discarding " + aggregatable);
      return;
    }
    context.getCollector().emit(key, aggregatable);
  }

  public Aggregatable discardResult(String key) {
    return context.discardResult(key);
  }

  public Aggregatable getResult(String key) {
    return context.getResult(key);
  }
}
