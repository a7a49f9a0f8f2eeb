/*
 * Builds and runs one Apache Camel route per pipeline over a registry of stage processors. The
 * constructor indexes each stage by its type string and by its config class. registerPipeline
 * turns a pipeline's ordered stage configs into a route that starts at a direct endpoint; for each
 * config, a small processor stamps the config and its index onto the typed body, and then the
 * matching stage runs. Stage references are resolved through the stage config cache and may be
 * overlaid with parameters by a JSON tree merge. sendToPipeline pushes a typed exchange through
 * the route synchronously, and the Camel context starts only in init and stops in close.
 */
package com.ixsadex.apollo.pipeline;

import com.codahale.metrics.MetricRegistry;
import com.google.common.base.Optional;
import com.ixsadex.apollo.component.ItemReadStore;
import com.ixsadex.apollo.pipeline.index.config.route.CamelEscapeRouteConfig;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.ExchangePattern;
import org.apache.camel.Processor;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.model.RouteDefinition;
import org.apache.camel.spi.DataFormat;

import shaded.org.codehaus.jackson.JsonNode;
import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.codehaus.jackson.node.ObjectNode;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public abstract class AbstractCamelPipeline<M, E extends AbstractPipelineExchange<M>, S extends AbstractStage<M, E, ? extends StageConfig>> implements StageRegistry<S> {

  private static final Logger LOG = LoggerFactory.getLogger(AbstractCamelPipeline.class);

  public static final String PIPELINE_CONTEXT_PROPERTY = "context";

  public static final String REQUEST_PARAMS_PROPERTY = "requestParams";

  /**
   * Declared before producerTemplate because field initializers run in order, and the template is
   * created from this context.
   */
  private final CamelContext context = new DefaultCamelContext(new ConcurrentRegistry());

  private final ProducerTemplate producerTemplate = context.createProducerTemplate();

  private final MetricRegistry globalMetricRegistry;

  private final ObjectMapper objectMapper;

  private final Class<E> exchangeClass;

  /**
   * The three maps below are filled only by registerStage, and two of them are keyed by the type
   * string derived from a stage's config class.
   */
  final Map<String, Class<? extends AbstractStage>> typeToStageMap;
  final Map<Class<? extends StageConfig>, S> stageConfigToStageMap;
  final Map<String, Class<? extends StageConfig>> typeToStageConfigMap;

  private final ItemReadStore<StageConfig> stageConfigCache;

  @SuppressWarnings("unchecked")
  public AbstractCamelPipeline(ObjectMapper objectMapper,
                               Set<S> stages,
                               Class<E> exchangeClass,
                               MetricRegistry globalMetricRegistry,
                               ItemReadStore<StageConfig> stageConfigCache) {
    this.exchangeClass = exchangeClass;
    this.globalMetricRegistry = globalMetricRegistry;
    this.stageConfigCache = stageConfigCache;

    this.objectMapper = objectMapper;

    // Sized to the number of stages; a later stage with the same config class or type replaces the
    // earlier entries.
    typeToStageMap       = new HashMap<>(stages.size());
    typeToStageConfigMap = new HashMap<>(stages.size());
    stageConfigToStageMap = new HashMap<>(stages.size());

    for (S stage : stages) {
      registerStage(stage);
    }

    LOG.info("Got stages: " + stages +
            " of types \n" + typeToStageConfigMap + " \n" + typeToStageMap);
  }

  private String getStageType(S stage) {
    return StageConfig.getType(stage.getStageConfigClass());
  }

  public void init() throws Exception {
    context.start();
  }

  public void close() throws Exception {
    context.stop();
  }

  public CamelContext getContext() {
    return context;
  }

  @Override
  public void registerStage(S stage) {
    // The same type string keys both type maps, so getStageTypes and getStageConfigForType stay
    // consistent for every registered stage.
    String t = getStageType(stage);
    typeToStageMap.put(t, stage.getClass());
    typeToStageConfigMap.put(t, stage.getStageConfigClass());
    stageConfigToStageMap.put(stage.getStageConfigClass(), stage);
  }

  @Override
  public Optional<S> getStage(StageConfig stageConfig) {
    // The lookup uses the config's exact runtime class, so an instance of a subclass of a
    // registered config class finds no stage and yields an absent Optional.
    return Optional.fromNullable(
            stageConfigToStageMap.get(stageConfig.getClass()));
  }

  public void registerPipeline(final Pipeline pipeline) throws Exception {

    final String routeId = getRouteIdForPipeline(pipeline);

    RouteBuilder builder = new RouteBuilder() {
      @Override
      @SuppressWarnings("unchecked,unused")
      public void configure() throws Exception {

        RouteDefinition def = from(getEndpointUriForPipeline(pipeline));
        def.routeId(routeId);

        // An empty pipeline still gets a processor, so the route exists and sending to it returns
        // the body unchanged.
        if (pipeline.getStages().size() == 0) {
          // add a no-op processor if the pipeline is empty
          def.process(NoOpProcessor.INSTANCE);
        } else {
          int idx = 0;
          for (StageConfig initialStageConfig : pipeline.getStages()) {
            // Copied into a final local for each iteration, so each anonymous processor keeps its
            // own position; three stages get 0, 1 and 2.
            final int stageIdx = idx++;

            final StageConfig stageConfig;

            // References are resolved once, while the route is built, so the route keeps the
            // cached config as it was at that moment.
            if (initialStageConfig instanceof StageRef) {
              stageConfig = dereference((StageRef) initialStageConfig);
            } else {
              stageConfig = initialStageConfig;
            }

            final Optional<S> stage = getStage(stageConfig);

            // An unresolvable config aborts configure, and the exception propagates out of
            // addRoutes, so no partial route is added.
            if (!stage.isPresent()) {
              throw new UnknownStageException("AbstractStage with id '" +
                      stageConfig.getId() + "' does not exist in registry");
            }

            // Runs before the stage because AbstractStage.process reads its config from the
            // exchange body rather than from the route.
            def.process(new org.apache.camel.Processor() {

              @Override
              public void process(Exchange exchange) throws Exception {
                E ourExchange = exchange.getIn().getBody(exchangeClass);
                ourExchange.setStageConfig(stageConfig);
                ourExchange.getContext().setProperty("stageIndex", stageIdx);
              }
            });

            // An escape config adds no stage processor: the body is marshalled with getDataFormat
            // and sent to the escape URI.
            if (stageConfig instanceof CamelEscapeRouteConfig) {
              CamelEscapeRouteConfig config = (CamelEscapeRouteConfig) stageConfig;
              if (config.getEscapeUri() != null) {
                def.marshal(getDataFormat());
                def.to(config.getEscapeUri());
              }
              if (config.getReturnUri() != null) {
                // def is reassigned, so every later stage in the loop attaches to a new route that
                // consumes from the return URI and first unmarshals the body back.
                def = from(config.getReturnUri());
                def.unmarshal(getDataFormat());
              }
            } else {
              def.process(stage.get());
            }
          }
        }
      }
    };

    LOG.info("Adding new route {}", routeId);
    getContext().addRoutes(builder);
  }

  /**
   * Synchronized so the check and the add happen together and two callers cannot both add the same
   * route id; checked exceptions are rethrown unchecked.
   */
  public synchronized void ensurePipeline(Pipeline pipeline) {
    String routeId = getRouteIdForPipeline(pipeline);
    if (context.getRoute(routeId) == null) {
      try {
        registerPipeline(pipeline);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  public void pausePipeline(Pipeline pipeline) throws Exception {
    context.suspendRoute(getRouteIdForPipeline(pipeline));
  }

  public void resumePipeline(Pipeline pipeline) throws Exception {
    context.resumeRoute(getRouteIdForPipeline(pipeline));
  }

  public void removePipeline(Pipeline pipeline) throws Exception {
    // The route is stopped first because Camel removes only stopped routes.
    context.stopRoute(getRouteIdForPipeline(pipeline));
    context.removeRoute(getRouteIdForPipeline(pipeline));
  }

  public void refreshPipeline(Pipeline pipeline) throws Exception {
    registerPipeline(pipeline);
  }

  public E sendToPipeline(Pipeline pipeline, final E ourExchange, final Map<String, Object> requestParams) throws Exception {
    // Moves anything already written to the exchange's outbound queue into its inbound queue, so
    // those items become the first stage's input.
    ourExchange.finish();

    // InOut makes the call wait for the route's reply; the request params ride as an exchange
    // property, while the typed exchange is the body.
    Exchange exchange = producerTemplate.send(getEndpointUriForPipeline(pipeline), ExchangePattern.InOut, new org.apache.camel.Processor() {
      @Override
      public void process(Exchange exchange) throws Exception {
        exchange.setProperty(REQUEST_PARAMS_PROPERTY, requestParams);
        exchange.getIn().setBody(ourExchange, exchangeClass);
      }
    });

    // A failure inside the route is rethrown to the caller instead of a body being returned.
    if (exchange.isFailed()) {
      throw exchange.getException();
    }

    return exchange.getIn().getBody(exchangeClass);
  }

  public <SC extends StageConfig> void sendToStage(Stage<M, ?, SC> stage,
                                                   SC stageConfig,
                                                   M message,
                                                   StageCallback<M> callback,
                                                   Map<String, Object> requestParams,
                                                   PipelineCollector<M> collector) throws Exception {

    // Bypasses Camel: a fresh context with only the request params, and a direct call to the
    // stage.
    PipelineContext context = new PipelineContext();
    context.setProperties(requestParams);

    stage.process(message, context, stageConfig, collector, callback);
  }

  public String getEndpointUriForPipeline(Pipeline pipeline) {
    return "direct://" + getRouteIdForPipeline(pipeline) + "?block=true&timeout=30000";
  }

  public String getRouteIdForPipeline(Pipeline pipeline) {
    // For pipeline type "index" and id "p1", this gives "route-index-p1"; Optional.get throws if
    // the pipeline has no id.
    return "route-" + getPipelineType() + "-" + pipeline.id.get();
  }

  public Class<? extends StageConfig> getStageConfigForType(String type) {
    return typeToStageConfigMap.get(type);
  }

  public Collection<String> getStageTypes() {
    return typeToStageMap.keySet();
  }

  public abstract String getPipelineType();

  public abstract DataFormat getDataFormat();

  public StageConfig dereference(StageRef stageRef) throws UnknownStageException {
    // The reference's id must be present, or Optional.get throws before the cache is consulted.
    com.ixsadex.apollo.component.ItemReadStore.ItemAndVersion<StageConfig> newStageConfig =
            stageConfigCache.getItem(stageRef.getId().get());

    if (!newStageConfig.isPresent()) {
      throw new UnknownStageException("Stage with id " + stageRef.getId() + " was not found");
    }

    StageConfig sc = newStageConfig.get();

    // Stage params overwrite same-named top-level fields of the cached config on a new copy.
    if (!stageRef.getStageParams().isEmpty()) {
      try {
        sc = addOrReplaceProperties(sc, stageRef.getStageParams());
      } catch (IOException e) {
        throw new IllegalArgumentException("Could not add stage params to stageConfig: "+e.getMessage(), e);
      }
    }

    // A reference can only force skip on: ref skip true with cached skip false gives a merged
    // config with skip true, while ref skip false keeps the cached value.
    if (stageRef.getSkip() && !sc.getSkip()) {
      try {
        sc = addOrReplaceProperties(sc, Collections.<String,Object>singletonMap("skip", stageRef.getSkip()));
      } catch (IOException e) {
        throw new IllegalArgumentException("Could not add stage params to stageConfig: "+e.getMessage(), e);
      }
    }


    return sc;
  }

  public StageConfig addOrReplaceProperties(StageConfig stageConfig, Map<String, Object> properties) throws IOException {
    // Round-trips through a JSON tree: putAll replaces whole top-level values, so
    // {"id":"a","skip":false} merged with {"skip":true} reads back as a new config
    // {"id":"a","skip":true}, and the cached object is left as it was.
    ObjectNode original = (ObjectNode)objectMapper.valueToTree(stageConfig);
    JsonNode newNode = objectMapper.valueToTree(properties);
    original.putAll((ObjectNode)newNode);

    return objectMapper.readValue(original, StageConfig.class);
  }

  public static class UnknownStageException extends Exception {
    public UnknownStageException(String s) {
      super(s);
    }
  }
}
