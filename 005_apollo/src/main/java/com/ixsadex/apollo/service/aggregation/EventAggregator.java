/*
 * Runs one aggregation type over a stream of events, keeping a result per key tuple in the shared
 * AggregationContext. init must be called first: it builds the functions, compiles the optional
 * start, aggregate and finish scripts from the type's params, sets up the script context and runs
 * the optional initScript. For each event, processEvent creates the tuple's result on first sight,
 * updates count_i, lets the functions process or drop the event, and passes kept events to the
 * aggregate script. finish marks every result finished, emits it to the collector and finishes the
 * collector; onRemoval finishes and emits a single result. A function or script that throws is
 * disabled for the rest of the run.
 */
package com.ixsadex.apollo.service.aggregation;

import com.ixsadex.apollo.aggregation.Aggregatable;
import com.ixsadex.apollo.aggregation.AggregationCollector;
import com.ixsadex.apollo.aggregation.AggregationContext;
import com.ixsadex.apollo.aggregation.AggregationType;
import com.ixsadex.apollo.aggregation.Function;
import com.ixsadex.apollo.aggregation.FunctionSpec;
import com.ixsadex.apollo.util.ScriptEngineFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class EventAggregator implements AggregationContext.AggregationContextListener {
  private static final Logger LOG = LoggerFactory.getLogger(EventAggregator.class);
  
  /**
   * Built by init in the order of the type's aggregates; specs that fail to build are left out.
   */
  public List<Function> functions = new ArrayList<Function>();
  /**
   * Kept as source, evaluated once in init, and set to null if that evaluation fails.
   */
  public String initScript = null;
  public CompiledScript startScript = null;
  public CompiledScript aggregateScript = null;
  public CompiledScript finishScript = null;
  
  /**
   * Context shared by the aggregation scripts. It exposes:
   * 
   *   $                = this aggregator
   *   aggregationType  = the AggregationType being run
   *   initArgs         = the AggregationType params
   *   logger, _context = the logger and this script context
   */
  public ScriptContext scriptContext;
  
  // used internally by the core implementation as well as exposed interfaces such as scripting
  public AggregationContext context;
  
  /**
   * Checked by processEvent; set only at the end of init.
   */
  private boolean initialized = false;
  private String aggregationName;

  /**
   * Marker field set by finishResult so a result is finished only once; emitResult strips it
   * before emitting.
   */
  public static final String FINISHED = "__finished__";

  /**
   * Initialize this EventAggregator. 
   * 
   * Builds the aggregate functions, compiles the optional start, aggregate and finish scripts
   * and runs the optional initScript.
   * 
   * @param aggregatorName the name of this aggregator implementation
   * @param context contains querying and aggregation context shared between aggregation scripting and implementation.
   * @param factory builds the functions listed in the "aggregates" of the aggregation type
   */
  public void init(String aggregatorName, AggregationContext context, FunctionFactory factory) {
    this.context = context;
    // Cleared so a second init does not append a second copy of every function.
    this.functions.clear();
    this.context.clearCounters();
    // Lets the context report removed results to onRemoval.
    context.addListener(this);
    
    final AggregationType aggregationType = context.getAggregationType();
    for (FunctionSpec spec : aggregationType.aggregates) {
      try {
        Function function = factory.buildFunction(spec, context);
        this.functions.add(function);
      } catch (Exception e) {
        LOG.warn("Invalid aggregate function specification, ignoring: " + spec, e);
      }
    }
    
    this.aggregationName = AggregationType.getAggregationName(aggregatorName, aggregationType);
    
    // script executed once at init
    initScript = (String) aggregationType.params.get("initScript");
    String startScriptString = (String) aggregationType.params.get("startScript");
    if (startScriptString != null) {
      ScriptEngine engine = ScriptEngineFactory.get();
      try {
        // The cast throws if the engine cannot compile scripts; the catch then disables this
        // script rather than failing init.
        startScript = ((Compilable)engine).compile(startScriptString);
      } catch (Exception e) {
        LOG.warn("Error compiling startScript, disabling", e);
        startScript = null;
      }
    }
    String aggregateScriptString = (String) aggregationType.params.get("aggregateScript");
    if (aggregateScriptString != null) {
      ScriptEngine engine = ScriptEngineFactory.get();
      try {
        aggregateScript = ((Compilable)engine).compile(aggregateScriptString);
      } catch (Exception e) {
        LOG.warn("Error compiling aggregateScript, disabling", e);
        aggregateScript = null;
      }
    }
    String finishScriptString = (String) aggregationType.params.get("finishScript");
    if (finishScriptString != null) {
      ScriptEngine engine = ScriptEngineFactory.get();
      try {
        finishScript = ((Compilable)engine).compile(finishScriptString);
      } catch (Exception e) {
        LOG.warn("Error compiling finishScript, disabling", e);
        finishScript = null;
      }
    }
    // Built after compiling and before initScript, so initScript can already use $,
    // aggregationType, initArgs, logger and _context.
    scriptContext = new SimpleScriptContext();    
    scriptContext.setAttribute("logger", LOG, ScriptContext.ENGINE_SCOPE);
    scriptContext.setAttribute("_context", scriptContext, ScriptContext.ENGINE_SCOPE);
    scriptContext.setAttribute("$", this, ScriptContext.ENGINE_SCOPE);
    scriptContext.setAttribute("aggregationType", aggregationType, ScriptContext.ENGINE_SCOPE);
    scriptContext.setAttribute("initArgs", aggregationType.params, ScriptContext.ENGINE_SCOPE);
    if (initScript != null) {
      try {
        ScriptEngine engine = ScriptEngineFactory.get(); 
        // Runs in a fresh engine but against the shared scriptContext, so attributes it sets are
        // seen by the later scripts. On failure init still continues and marks itself initialized.
        engine.eval(initScript, scriptContext);
      } catch (ScriptException e) {
        LOG.warn("Error executing scripted init.", e);
        initScript = null;
      }
    }

    initialized = true;
  }

  
  /**
   * Get/set state from external code in the script context.
   */
  public void setScriptAttribute(String name, Object value) {
    if (scriptContext != null) scriptContext.setAttribute(name, value, ScriptContext.ENGINE_SCOPE);
  }
  public Object getScriptAttribute(String name) {
    if (scriptContext != null) return scriptContext.getAttribute(name, ScriptContext.ENGINE_SCOPE);
    return null;
  }
  public void removeScriptAttribute(String name) {
    if (scriptContext != null) scriptContext.removeAttribute(name, ScriptContext.ENGINE_SCOPE);
  }


  /**
   * Main processing loop
   * 
   * This is the primary interface to the aggregation algorithm. 
   * 
   * Updates the count of the tuple's result, passes the event to each function and,
   * unless a function drops it, to the aggregateScript.
   *          
   * @param tuple the key tuple of the event
   * @param event event to update tuple with  (caution: event may be modified by this call!)
   */
  public void processEvent(Map<String,Object> tuple, Aggregatable event) {
    if (!this.initialized) throw new RuntimeException("Application error - aggregator not initialized.");
  
    String key = AggregationContext.createTupleKey(tuple);
    Aggregatable result = context.getResult(key);
    // First event for a key creates its result, with count_i 0.
    if (result == null) {
      result = initializeResult(key, tuple);
    }
    Number existingCount = (Number)result.getFirstFieldValue("count_i");
    // Example: existing count 3 and event count_i "2.7" gives Double 2.7, intValue 2, so 5. With
    // "abc" the parse fails and the result is 4, and with no count_i it is also 4. The total is
    // computed here but written only at the end.
    int count = (existingCount != null) ? existingCount.intValue() : 0;
    Object countValue = event.getFirstFieldValue("count_i");
    if (countValue != null) {
      try {
        count += Double.valueOf(String.valueOf(countValue)).intValue();
      } catch(Exception e) {
        LOG.info("Invalid event count, assuming 1", e);
        ++count;
      }
    } else {
      ++count;
    }

    // run each function on the event; a false return drops it
    boolean dropEvent = false;
    for (Function function : this.functions) {
      // Skips functions disabled by an earlier exception.
      if (function.getFunctionType().type.equals("noop")) continue;
      try {
        // The first false stops the loop, so later functions and the aggregate script never see
        // this event, though its count is still added.
        if (!function.processEvent(key, event)) {
          dropEvent = true;
          break;
        }
      } catch (Exception e) {
        LOG.warn("Function caused exception, disabling: " + function.toString(), e);
        // Marks the function noop so every later loop skips it.
        function.getFunctionType().type = "noop";
      }
    }
 
    // pass events that were not dropped to the aggregate script

    if (!dropEvent) {
      aggregateEvent(key, tuple, event);
    }
    
    // Fetched again because functions or scripts may have replaced the result in the context; if
    // none is there now, the count goes to the earlier object.
    Aggregatable current = context.getResult(key);
    if (current != null) result = current;
    result.setField("count_i", new Integer(count));

  }
 
  
  protected void aggregateEvent(String key, Map<String,Object> tuple, Aggregatable event) {
    
    // After eval only "event" is removed; "key" and "result" stay in the context until they are
    // overwritten.
    if (aggregateScript != null) {
      // expose event, key and current result to the aggregateScript
      scriptContext.setAttribute("event", event, ScriptContext.ENGINE_SCOPE);
      scriptContext.setAttribute("key", key, ScriptContext.ENGINE_SCOPE);
      try {
        scriptContext.setAttribute("result", context.getResult(key), ScriptContext.ENGINE_SCOPE);
        // Evaluated against the shared context, so state left there by init or start scripts
        // persists across events.
        aggregateScript.eval(scriptContext);
      } catch (ScriptException e) {
        LOG.warn("Error executing scripted aggregateEvent - disabling", e);
        aggregateScript = null;
      } finally {
        scriptContext.removeAttribute("event", ScriptContext.ENGINE_SCOPE);
      }
    }
  }

  public Aggregatable initializeResult(String key, Map<String,Object> tuple) {
    // The new result is stored in the context before functions and startScript run, so they can
    // find and change it.
    Aggregatable aggregatable = context.getCollector().newInstance();
    for (Map.Entry<String,Object> entry : tuple.entrySet()) {
      aggregatable.addField(entry.getKey(), entry.getValue());
    }
    aggregatable.setField("count_i", new Integer(0));
    
    context.setResult(key, aggregatable);
    
    for (Function function : this.functions) {
      if (function.getFunctionType().type.equals("noop")) continue;
      try {
        function.initializeResult(key, tuple);
      } catch (Exception e) {
        LOG.warn("Function caused exception in startAggregation, disabling " + function.toString(), e);
        function.getFunctionType().type = "noop";
      }
    }
    if (startScript != null) {
      // "event" and "result" are removed so values left from the previous aggregateEvent are not
      // seen as belonging to this new tuple.
      scriptContext.setAttribute("currentTuple", tuple, ScriptContext.ENGINE_SCOPE);
      scriptContext.removeAttribute("event", ScriptContext.ENGINE_SCOPE);
      scriptContext.removeAttribute("result", ScriptContext.ENGINE_SCOPE);
      try {
        startScript.eval(scriptContext);
      } catch (ScriptException e) {
        LOG.warn("Error executing scripted startAggregation - disabling", e);
        startScript = null;
      }
    }
    // Read back from the context rather than returning the local object, since functions or
    // startScript may have replaced it.
    return context.getResult(key);
  }
  
  public Map<String, Aggregatable> finishResults() {
    if (!context.hasResults()) {
      // The returned empty map is immutable.
      return Collections.emptyMap();
    }
    
    
    // Iterates a copy because finishResult and the finish script may add or remove results in the
    // context.
    Map<String, Aggregatable> results = new HashMap<>(context.getResults());
    
    for (Map.Entry<String, Aggregatable> entry : results.entrySet()) {
      finishResult(entry.getKey(), entry.getValue());
    }

    // A second copy taken after finishing, so results removed during finishing are left out; the
    // context is then emptied.
    Map<String, Aggregatable> finishedResults = new HashMap<>(context.getResults());
    context.discardAllResults();        
    return finishedResults;
  }
  

  public void finishResult(String key, Aggregatable result) {

    // Returns early for results already carrying the marker, which keeps repeated calls from
    // rerunning functions and scripts.
    if (result.getFirstFieldValue(FINISHED) != null) {
      // already finished
      return;
    }

    // These fields overwrite any earlier value; the timestamp is the aggregation time, not the
    // time of any event.
    result.setField("timestamp_tdt", new Date(context.getAggregationTime()));
    result.setField("flag_s", "aggr");
    result.setField("type_s", context.getEventType());
    result.setField("aggr_job_id_s", context.getAggregationJobId());
    result.setField("aggr_type_s", aggregationName);
    result.setField("aggr_id_s", context.getAggregationType().id);

    // Keeps an id that a function or script has already set.
    if (result.getFirstFieldValue("id") == null) {
      // assign a unique id if none was set
      result.setField("id", UUID.randomUUID().toString());
    }

    for (Function function : this.functions) {
      if (function.getFunctionType().type.equals("noop")) continue;
      try {
        function.finishResult(key, result);
      } catch (Exception e) {
        LOG.warn("Function caused exception in finishAggregation, disabling " + function.toString(), e);
        function.getFunctionType().type = "noop";
      }
    }

    if (finishScript != null) {
      // expose key and result to the finishScript
      scriptContext.setAttribute("key", key, ScriptContext.ENGINE_SCOPE);
      scriptContext.setAttribute("result", result, ScriptContext.ENGINE_SCOPE);
      try {
        finishScript.eval(scriptContext);
      } catch (ScriptException e) {
        LOG.warn("Error executing scripted finishAggregation - disabling", e);
        finishScript = null;
      } finally {
        scriptContext.removeAttribute("result", ScriptContext.ENGINE_SCOPE);
        scriptContext.removeAttribute("key", ScriptContext.ENGINE_SCOPE);
      }
    }

    // Set even when a function or the finish script failed, so the result is never finished twice.
    result.setField(FINISHED, true);
  }
  
  public void emitResult(String key, Aggregatable result) {
    if (result == null) return;
    if (context.getCollector() == null) {
      LOG.warn("No AggregationCollector - discarding message=" + result);
      return;
    }
    // Strips the marker so it never reaches the collector; exceptions from emit are logged, not
    // thrown.
    result.removeFields(FINISHED);
    try {
      context.getCollector().emit(key, result);
    } catch (Exception e) {
      LOG.warn("Exception emitting message=" + result, e);
    }
  }

  public Aggregatable discardResult(String key) {
    return context.discardResult(key);
  }

  public Aggregatable getResult(String key) {
    return context.getResult(key);
  }

  public Map<String, Aggregatable> getResults() {
    return context.getResults();
  }
  public void discardAllResults() {
    context.discardAllResults();
  }
  public AggregationContext getContext() {
    return context;
  }

  public AggregationCollector getCollector() {
    return context.getCollector();
  }
  /**
   * Finishes and emits every remaining result, then finishes the collector if there is one.
   */
  public void finish() throws Exception {
    Map<String, Aggregatable> results = finishResults();
    for (Map.Entry<String, Aggregatable> entry : results.entrySet()) {
      Aggregatable res = entry.getValue();
      emitResult(entry.getKey(), res);
    }
    if (context.getCollector() != null) {
      context.getCollector().finish();
    }
  }

  @Override
  public void onRemoval(String key, Aggregatable aggregatable) {
    // Without a collector the result is neither finished nor emitted.
    if (context.getCollector() == null) {
      LOG.warn("No AggregationCollector - discarding message=" + aggregatable);
      return;
    }
    finishResult(key, aggregatable);
    emitResult(key, aggregatable);
  }
}
