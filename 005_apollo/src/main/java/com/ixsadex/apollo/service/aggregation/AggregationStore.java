/*
 * Stores aggregation type definitions under the "/aggregations" path and seeds one built-in
 * definition at startup. Definitions are read and written as AggregationType through Jackson,
 * using the injected mapper in both directions. Once the component is ready, init takes the
 * framework from the curator component and registers the sessionize type. That type runs a
 * sessionize function, then a script function that emits each event, and its finish script
 * discards each result. Events are grouped per user_id_s and sorted by ascending timestamp_tdt.
 */
package com.ixsadex.apollo.service.aggregation;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.aggregation.AggregationType;
import com.ixsadex.apollo.aggregation.FunctionSpec;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.component.ItemReadStore;
import com.ixsadex.apollo.component.ItemStore;
import com.ixsadex.apollo.component.ItemStoreException;
import com.ixsadex.apollo.startup.WhenReady;
import com.ixsadex.apollo.store.ItemReaders;
import com.ixsadex.apollo.store.ItemWriters;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@AutoBindSingleton
@Singleton
public class AggregationStore extends ItemStore<AggregationType> {
  private static final Logger LOG = LoggerFactory.getLogger(AggregationStore.class);

  public static final String SESSIONIZE = "sessionize";

  @Inject
  public AggregationStore(CuratorComponent curator, MetricRegistry metricRegistry, ObjectMapper mapper) {
    // The base store gets the root path plus a reader and writer built from the same mapper, so a
    // stored definition reads back as the same AggregationType.
    super(curator, metricRegistry, "/aggregations", ItemReaders.newJacksonReader(mapper, AggregationType.class), ItemWriters.newJacksonWriter(mapper, AggregationType.class));
  }

  @WhenReady
  @Override
  public void init(CuratorComponent curator) {
    // Must be assigned before register runs, because register reads and writes through the store.
    this.curatorFramework = curator.get();
    register(createSessionization());
  }

  /**
   * An existing item with the same id is left as it is, so a stored sessionize definition is never
   * overwritten at startup. A failed put is only logged, so startup continues without the built-in
   * type.
   */
  private void register(AggregationType type) {
    ItemReadStore.ItemAndVersion<AggregationType> item = getItem(type.id);
    if(item.isPresent()) {
      return;
    }
    try {
      putItem(type.id, type);
    } catch(ItemStoreException ise) {
      LOG.warn("Failed to register '" + type.id + "'", ise);
    }
  }

  public static AggregationType createSessionization() {
    List<FunctionSpec> funcs = new ArrayList<>();
    // Listed first because EventAggregator builds functions in list order and calls them in that
    // order for every event.
    FunctionSpec spec = new FunctionSpec(SESSIONIZE, Collections.singletonList("timestamp_tdt"), "event:session_id_s", null);
    funcs.add(spec);

    // script function that emits each sessionized raw event
    Map<String,Object> params = new HashMap<>();
    params.put("aggregateScript", "/* emit sessionized raw events: */\n$.emit(key, event);");
    // Type "script" with no fields; its own params carry the aggregateScript that emits each event
    // under its key.
    spec = new FunctionSpec("script", Collections.emptyList(), null, params);
    funcs.add(spec);
    
    // A new map, because the previous one now belongs to the script function's spec. This one
    // becomes the type's params, where EventAggregator.init looks up finishScript.
    params = new HashMap<>();
    // With $ bound to the aggregator, this calls discardResult for every key that finishResult
    // processes.
    params.put("finishScript", "$.discardResult(key);");

    // Groups by user_id_s, sorts ascending by time, covers every event up to now, uses the
    // "special" aggregator and turns on only source catch-up.
    AggregationType type = new AggregationType.AggregationTypeBuilder().setId(SESSIONIZE)
        .setGroupingFields(Arrays.asList("user_id_s")).setSignalTypes(null).setSelectQuery(null)
        .setSort("timestamp_tdt asc").setTimeRange("[* TO NOW]")
        .setOutputPipeline("aggr_default").setOutputCollection(null)
        .setRollupPipeline(null).setRollupAggregator(null).setAggregator("special")
        .setSourceRemove(false).setSourceCatchup(true).setOutputRollup(false)
        .setAggregates(funcs).setParams(params).build();
    return type;
  }

}
