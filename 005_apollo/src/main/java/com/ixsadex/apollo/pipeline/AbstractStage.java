/*
 * Base for stages that run as Camel processors. process takes the typed exchange from the message
 * body and, for each queued message, either passes it through unchanged or calls the subclass's
 * per-message process, with callback calls and meters around each message. The skip flag, simulate
 * mode for side-effecting stages and an optional condition script decide which path a message
 * takes. After the loop, finish turns the written output into the next stage's input, and doInit
 * guards init so it completes at most once.
 */
package com.ixsadex.apollo.pipeline;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.ixsadex.apollo.util.ScriptEngineFactory;

import java.util.Collections;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;

import shaded.org.codehaus.jackson.annotate.JsonIgnore;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public abstract class AbstractStage<M, E extends AbstractPipelineExchange<M>, SC extends StageConfig> implements Stage<M, E, SC>, Processor {

  private static final Logger logger = LoggerFactory.getLogger(AbstractStage.class);

  private final Class<E> exchangeClass;

  /**
   * Set only after init returns, so if init throws the flag stays false and a later doInit
   * retries.
   */
  private volatile boolean initialized = false;

  protected AbstractStage(Class<E> exchangeClass) {
    this.exchangeClass = exchangeClass;
  }

  public synchronized void doInit() throws Exception {
    if (initialized) return;
    init();
    initialized = true;
  }

  protected String escapeKey(String key) {
    // For example, "a.b.c" becomes "a_b_c".
    return key.replace('.', '_');
  }

  @Override
  @JsonIgnore
  public abstract String getPipelineType();

  @Override
  public void init() throws Exception {
  }

  @Override
  public abstract Class<SC> getStageConfigClass();

  @Override
  public void process(Exchange exchange) throws Exception {
    @SuppressWarnings("unchecked")
    E ourExchange = (E)exchange.getIn().getBody(exchangeClass);

    // A missing or unconvertible body is an error rather than an empty batch.
    if (ourExchange == null) {
      throw new Exception("Did not find a " + exchangeClass + " message body in Camel PipelineExchange");
    }

    @SuppressWarnings("unchecked")
    SC stageConfig = (SC) ourExchange.getStageConfig();

    final MetricRegistry metricRegistry = ourExchange.getMetrics();

    // A skipped stage leaves the inbound messages untouched and does not call finish, so the next
    // stage sees the same input; the skip meter is marked once per batch, not per message.
    if (stageConfig.getSkip()) {
      markSkipMeterForStage(metricRegistry, stageConfig);
      return;
    }

    while (ourExchange.hasNext()) {
      M next = ourExchange.next();
      // One timer per message, named for example "stages.x.s1.process", and closed in finally
      // whatever path the message takes.
      Timer.Context timer = metricRegistry.timer(MetricRegistry.name("stages",
              stageConfig.getType(), getId(stageConfig), "process")).time();

      try {
        ourExchange.getCallback().report(next, "input", this, ourExchange.getContext(), stageConfig);

        // In simulate mode, stages that implement WithSideEffects echo the message unchanged to
        // the output instead of running.
        boolean simulate = ourExchange.getContext().getProperty("simulate", false, Boolean.class);
        if (simulate && WithSideEffects.class.isAssignableFrom(this.getClass())) {
          ourExchange.getCallback().report(next, "skip-side-effects", this, ourExchange.getContext(), stageConfig);
          ourExchange.write(next);
        } else {
          boolean conditionCheck = true;

          // A null condition means the message is always processed.
          if (stageConfig.condition != null) {
            conditionCheck = runConditionalScript(stageConfig.condition, next, ourExchange.getContext());
          }

          if (conditionCheck) {
            process(next, ourExchange.getContext(), stageConfig, ourExchange, ourExchange.getCallback());
            ourExchange.getCallback().onComplete(next, this, ourExchange.getContext(), stageConfig);
            markOkMeterForStage(metricRegistry, stageConfig);
          } else {
            ourExchange.getCallback().report(next, "condition-fail", this, ourExchange.getContext(), stageConfig);
            ourExchange.write(next);
          }

        }
      } catch (Exception exc) {
        // If onError throws, as CountingStageCallback does, the exception leaves process once the
        // timer closes, and neither the error meter nor finish is reached.
        ourExchange.getCallback().onError(next, this, ourExchange.getContext(), stageConfig, exc);
        markErrorMeterForStage(metricRegistry, stageConfig);
      } finally {
        timer.close();
      }
    }

    ourExchange.finish();
  }

  private boolean runConditionalScript(String script, M entity, PipelineContext context) throws Exception {
    logger.info("Running conditional script for stage "+getClass().getSimpleName());

    // A fresh script context is made for every message; entries from getConditionalScriptContext
    // are set afterwards, so they override logger, _context or ctx if they use the same names.
    SimpleScriptContext ctx =  new SimpleScriptContext();
    ctx.setAttribute("logger", logger, ScriptContext.ENGINE_SCOPE);
    ctx.setAttribute("_context", context, ScriptContext.ENGINE_SCOPE);
    ctx.setAttribute("ctx", context, ScriptContext.ENGINE_SCOPE);

    Map<String, Object> entries = getConditionalScriptContext(entity, context);
    for(Map.Entry<String, Object> entry : entries.entrySet()) {
      ctx.setAttribute(entry.getKey(), entry.getValue(), ScriptContext.ENGINE_SCOPE);
    }

    try {
      Object res = ScriptEngineFactory.get().eval(script, ctx);

      logger.info("Conditional script result: "+res);

      // A null or non-Boolean result is turned into an exception, which the caller's catch handles
      // as a failed message.
      if(res == null) {
        throw new Exception("Result from conditional script for stage " + getClass().getSimpleName() + " is null when should be boolean");
      } else if (!(res instanceof Boolean)) {
        throw new Exception("Result from conditional script for stage " + getClass().getSimpleName() + " is " +
                res.getClass().getSimpleName() + " when should be boolean");
      }

      return (Boolean)res;
    } catch (ScriptException e) {
      throw new Exception("Failed to run conditional script on stage " + getClass().getSimpleName(), e);
    }
  }

  /**
   * Hook for subclasses to expose extra variables to condition scripts; by default none are added.
   */
  protected Map<String, Object> getConditionalScriptContext(M entity, PipelineContext context) {
    return Collections.emptyMap();
  }

  private String getId(SC stageConfig) {
    if (stageConfig.getId().isPresent()) {
      return stageConfig.getId().get();
    } else {
      return "anonymous";
    }
  }

  private void markOkMeterForStage(MetricRegistry registry, SC stageConfig) {
    // Two meters are marked for each outcome: with pipeline type "index", config type "x" and id
    // "s1", these are "stages.index.x.stage.s1.ok" and "stages.index.x.ok".
    registry.meter(MetricRegistry.name("stages", getPipelineType(), stageConfig.getType(),
            "stage", getId(stageConfig), "ok")).mark();
    registry.meter(MetricRegistry.name("stages", getPipelineType(), stageConfig.getType(),"ok")).mark();
  }

  private void markSkipMeterForStage(MetricRegistry registry, SC stageConfig) {
    registry.meter(MetricRegistry.name("stages", getPipelineType(), stageConfig.getType(),
            "stage", getId(stageConfig), "skip")).mark();
    registry.meter(MetricRegistry.name("stages", getPipelineType(), stageConfig.getType(),"skip")).mark();
  }

  private void markErrorMeterForStage(MetricRegistry registry, SC stageConfig) {
    registry.meter(MetricRegistry.name("stages", getPipelineType(), stageConfig.getType(),
            "stage", getId(stageConfig), "error")).mark();
    registry.meter(MetricRegistry.name("stages", getPipelineType(), stageConfig.getType(),"error")).mark();
  }
}
