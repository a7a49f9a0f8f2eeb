/*
 * Builds an aggregation type that groups events by name_s, runs events through an aggregator made
 * by AggregatorFactory from SpecialAggregatorBuilder and DefaultFunctionBuilder, and checks each
 * group's result fields. aggregate wires a collector whose emits land in the emitted list, feeds
 * each event under its group key, and returns finishResults keyed by group. metric builds an event
 * from a name and a value.
 */
package com.ixsadex.apollo.service.aggregation;

import static org.junit.Assert.assertEquals;

import com.ixsadex.apollo.aggregation.Aggregatable;
import com.ixsadex.apollo.aggregation.AggregationCollector;
import com.ixsadex.apollo.aggregation.AggregationContext;
import com.ixsadex.apollo.aggregation.AggregationType;
import com.ixsadex.apollo.aggregation.FunctionSpec;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The functions the built-in metric rollups name, run by the aggregator the way the aggregating
 * stage runs it.
 */
public class FunctionsTest {

  /**
   * JUnit makes a new test instance for each test method, so this list starts empty in each test.
   */
  private final List<Aggregatable> emitted = new ArrayList<Aggregatable>();

  private Map<String, Aggregatable> aggregate(List<FunctionSpec> specs, Map<String, Object> params, PipelineDocument... events) {
    AggregationType type = AggregationType.builder().setId("t").setGroupingFields(Arrays.asList("name_s"))
        .setAggregator(SpecialAggregatorBuilder.NAME).setAggregates(specs).setParams(params).build();
    AggregationContext context = new AggregationContext(type);
    // The collector records each emitted result in emitted, makes results as PipelineDocuments,
    // and does nothing on finish.
    context.setCollector(new AggregationCollector(context) {
      @Override
      protected void doEmit(String key, Aggregatable result) {
        emitted.add(result);
      }

      @Override
      public Aggregatable newInstance() {
        return new PipelineDocument();
      }

      @Override
      public void finish() {
      }
    });
    FunctionFactory functions = new FunctionFactory(Collections.<FunctionBuilder>singleton(new DefaultFunctionBuilder()));
    EventAggregator aggregator = new AggregatorFactory(Collections.<AggregatorBuilder>singleton(
        new SpecialAggregatorBuilder(functions))).create(SpecialAggregatorBuilder.NAME, context);
    for (PipelineDocument e : events) {
      // The group key is a one-entry map of name_s to the event's first value. Results are keyed
      // by its string form, such as {name_s=a}.
      aggregator.processEvent(Collections.singletonMap("name_s", e.getFirstFieldValue("name_s")), e);
    }
    return aggregator.finishResults();
  }

  /**
   * The value is an Object so that tests can mix Long and String inputs.
   */
  private static PipelineDocument metric(String name, Object value) {
    PipelineDocument doc = new PipelineDocument();
    doc.addField("name_s", name);
    doc.addField("value_d", value);
    return doc;
  }

  @Test
  public void statisticsAndExpressionsSummarizeEachGroup() {
    // Group a has 2, 7 and 3, giving max 7, min 2, count 3, sum 12 and mean 4.0. The expr divides
    // sum_d by count_d, 12 / 3 = 4.0, even though it is listed before the count and sum it reads.
    Map<String, Aggregatable> results = aggregate(Arrays.asList(
        new FunctionSpec("max", Arrays.asList("value_d"), "max_d", null),
        new FunctionSpec("min", Arrays.asList("value_d"), "min_d", null),
        new FunctionSpec("mean", Arrays.asList("value_d"), "mean_d", null),
        new FunctionSpec("expr", Arrays.asList("sum_d", "count_d"), "avg_d", Collections.<String, Object>singletonMap("expr", "sum_d / count_d")),
        new FunctionSpec("count", Arrays.asList("value_d"), "count_d", null),
        new FunctionSpec("sum", Arrays.asList("value_d"), "sum_d", null),
        new FunctionSpec("sum", Arrays.asList("value_d"), "total_l", null)),
        null, metric("a", 2L), metric("a", 7L), metric("a", 3L), metric("b", "1.5"));

    Aggregatable a = results.get("{name_s=a}");
    assertEquals(7L, a.getFirstFieldValue("max_d"));
    assertEquals(2L, a.getFirstFieldValue("min_d"));
    assertEquals(4.0, a.getFirstFieldValue("mean_d"));
    assertEquals(4.0, a.getFirstFieldValue("avg_d"));
    assertEquals(3L, a.getFirstFieldValue("count_d"));
    assertEquals(12L, a.getFirstFieldValue("total_l"));
    // count_i is present at 3 although no spec names it.
    assertEquals(3, a.getFirstFieldValue("count_i"));
    Aggregatable b = results.get("{name_s=b}");
    // Group b's only value is the string 1.5, and its sum comes out as the double 1.5.
    assertEquals(1.5, b.getFirstFieldValue("sum_d"));
    // Checks the order of the first seven fields: mean_d and avg_d come after them, and count_i
    // follows name_s.
    assertEquals(Arrays.asList("name_s", "count_i", "max_d", "min_d", "count_d", "sum_d", "total_l"),
        new ArrayList<String>(((PipelineDocument) a).getFieldNames()).subList(0, 7));
  }

  @Test
  public void aScriptCanEmitEventsAndDropThemFromLaterFunctions() {
    Map<String, Object> emitAndDrop = new HashMap<String, Object>();
    // Values above 5 are emitted at once and dropped from later functions by returning false. The
    // rest return true and go on.
    emitAndDrop.put("aggregateScript", "if (event.getFirstFieldValue('value_d') > 5) { $.emit(key, event); false } else { true }");
    Map<String, Aggregatable> results = aggregate(Arrays.asList(
        new FunctionSpec("script", Collections.<String>emptyList(), null, emitAndDrop),
        new FunctionSpec("sum", Arrays.asList("value_d"), "sum_d", null)),
        null, metric("a", 2L), metric("a", 9L), metric("a", 3L));

    // Of 2, 9 and 3, only 9 is above 5, so one event is emitted, and the sum covers 2 + 3 = 5.
    assertEquals(1, emitted.size());
    assertEquals(9L, emitted.get(0).getFirstFieldValue("value_d"));
    assertEquals(5L, results.get("{name_s=a}").getFirstFieldValue("sum_d"));
  }
}
