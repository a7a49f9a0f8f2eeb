/*
 * Groups incoming documents into aggregations and emits the aggregated results into the pipeline.
 * The aggregation setup is built on first use and stored in the PipelineContext properties, so
 * later documents sharing that context reuse one AggregationContext and EventAggregator. Each
 * document is reduced to a tuple of its grouping-field values and handed to the aggregator.
 * Results are flushed only when a document carries a "commit" command, and they leave through the
 * nested Collector, which turns each Aggregatable back into a PipelineDocument. Documents with
 * commands are forwarded as command-only documents so downstream stages still see the commands.
 */
package com.ixsadex.apollo.pipeline.index.stages.transform;

import com.google.inject.Inject;
import com.ixsadex.apollo.aggregation.Aggregatable;
import com.ixsadex.apollo.aggregation.AggregatableUtils;
import com.ixsadex.apollo.aggregation.AggregationCollector;
import com.ixsadex.apollo.aggregation.AggregationContext;
import com.ixsadex.apollo.aggregation.AggregationType;
import com.ixsadex.apollo.common.pipeline.Command;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.component.ItemReadStore;
import com.ixsadex.apollo.pipeline.PipelineCollector;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.IndexStage;
import com.ixsadex.apollo.pipeline.index.config.transform.AggregatingConfig;
import com.ixsadex.apollo.pipeline.stages.Stage;
import com.ixsadex.apollo.service.aggregation.AggregationStore;
import com.ixsadex.apollo.service.aggregation.AggregatorFactory;
import com.ixsadex.apollo.service.aggregation.EventAggregator;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Stage
public class AggregatingStage extends IndexStage<AggregatingConfig> {

  private static final Logger LOG = LoggerFactory.getLogger(AggregatingStage.class);

  /**
   * Context property keys under which the per-request aggregation state is kept; process reads
   * both before deciding whether to initialize.
   */
  public static final String AGGREGATION_CONTEXT = "_aggregationContext";
  public static final String AGGREGATOR = "_aggregator";

  private AggregationStore aggregationStore;
  private AggregatorFactory aggregatorFactory;

  /**
   * Bridges aggregation output to the pipeline: every emitted result, whatever its key, is
   * converted and written to the PipelineCollector the Collector was built with. finish does
   * nothing here.
   */
  private static final class Collector extends AggregationCollector {
    PipelineCollector<PipelineDocument> pipeline;

    public Collector(AggregationContext context, PipelineCollector<PipelineDocument> pipeline) {
      super(context);
      this.pipeline = pipeline;
    }

    protected void doEmit(String key, Aggregatable result) throws Exception {
      pipeline.write(AggregatableUtils.toPipelineDocument(result));
    }

    public Aggregatable newInstance() {
      return new PipelineDocument();
    }

    @Override
    public void finish() throws Exception {

    }
  }

  @Inject
  public AggregatingStage(AggregationStore aggregationStore, AggregatorFactory aggregatorFactory) {
    this.aggregationStore = aggregationStore;
    this.aggregatorFactory = aggregatorFactory;
  }

  @Override
  public void process(PipelineDocument message, PipelineContext context, AggregatingConfig stageConfig, PipelineCollector<PipelineDocument> collector, StageCallback<PipelineDocument> callback) throws Exception {

    // Both lookups return null on the first document of a request, which triggers the
    // initialization below.
    AggregationContext aggregationContext = (AggregationContext)context.getProperty(AGGREGATION_CONTEXT);
    EventAggregator aggregator = (EventAggregator)context.getProperty(AGGREGATOR);

    // ensure we have a context for this request
    if (aggregationContext == null) {
      // The context is stored even when initAggregator returns null, so later documents find a
      // context with no aggregator and pass through without retrying the lookup.
      aggregationContext = new AggregationContext();
      context.setProperty(AGGREGATION_CONTEXT, aggregationContext);

      aggregator = initAggregator(stageConfig, aggregationContext);
      if (aggregator != null) {
        context.setProperty(AGGREGATOR, aggregator);
      }
    }

    // Pass-through case: the document is reported and forwarded unchanged.
    if (aggregationContext == null || aggregator == null) {
      callback.report(message, "pass.no.aggregator", this, context, stageConfig);
      collector.write(message);
    } else {

      // A new Collector is bound on every call, so results emitted during this call go to this
      // call's collector rather than to an earlier one.
      Collector c = new Collector(aggregationContext, collector);
      aggregationContext.setCollector(c);

      // process the document to generate the  group key for the aggregation
      Map<String, Object> eventTuple = new HashMap<>();
      // Example: with groupingFields [user, host], the tuple has exactly the keys user and host,
      // each mapped to what getFirstFieldValue returns for that field on this message.
      AggregationType aggregation = aggregationContext.getAggregationType();
      for (String f : aggregation.groupingFields) {
        eventTuple.put(f, message.getFirstFieldValue(f));
      }

      // On this path the message itself is not written to the collector; its content reaches the
      // pipeline only through results the aggregator emits.
      aggregator.processEvent(eventTuple, message);

      // handle commit to flush
      if (!message.getCommands().isEmpty()) {
        for (Command cmd : message.getCommands()) {
          if ("commit".equals(cmd.getName())) {
            // Only the first commit command triggers a flush; every entry from finishResults is
            // emitted through the Collector bound above.
            Map<String, Aggregatable> results = aggregator.finishResults();
            for (Map.Entry<String, Aggregatable> e : results.entrySet()) {
              aggregator.emitResult(e.getKey(), e.getValue());
            }
            break;
          }
        }

        // Commands are forwarded on a new document that carries only the id, metadata and
        // commands, so the original fields are not passed on.
        PipelineDocument cmds = new PipelineDocument();
        cmds.setId(message.getId());
        cmds.setMetadata(message.getMetadata());
        cmds.addCommands(message.getCommands());
        collector.write(cmds);
      }
    }
  }

  /**
   * Resolves the stage's aggregation id to an AggregationType, then fills the context with that
   * type, a random job id and the current time. It creates the aggregator and registers it as a
   * listener on the context. Returns null, with a warning, when the id is blank or not found in
   * the store.
   */
  private EventAggregator initAggregator(AggregatingConfig stageConfig, AggregationContext aggregationContext) throws Exception {
    // get the agg id from config
    String aid = stageConfig.getAggregationId();
    if (aid == null || aid.trim().isEmpty()) {
      LOG.warn("Missing aggregation ID in stage config, disabling. StageConfig=" + stageConfig);
      return null;
    }

    // get the aggregation type from id
    ItemReadStore.ItemAndVersion<AggregationType> item = aggregationStore.getItem(aid);
    if (!item.isPresent()) {
      LOG.warn("Missing aggregation id=" + aid + ", disabling. StageConfig=" + stageConfig);
      return null;
    }

    AggregationType aggregationType = item.get();
    aggregationContext.setAggregationType(aggregationType);

    // set the job ID for this context
    aggregationContext.setAggregationJobId(UUID.randomUUID().toString());
    aggregationContext.setAggregationTime(System.currentTimeMillis());

    EventAggregator aggregator = aggregatorFactory.create(aggregationType.aggregator, aggregationContext);
    aggregationContext.addListener(aggregator);

    return aggregator;
  }

  @Override
  public Class<AggregatingConfig> getStageConfigClass() {
    return AggregatingConfig.class;
  }
}
