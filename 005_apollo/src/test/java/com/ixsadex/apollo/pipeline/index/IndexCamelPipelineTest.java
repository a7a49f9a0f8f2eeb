/*
 * Sets up an IndexCamelPipeline with a field-mapping stage and a date-parsing stage, plus a
 * pipeline that moves "when" to "when_dt" and then parses "when_dt". Documents are sent through it
 * in a fresh exchange. The tests check the output fields and the per-stage "ok" meters, that a
 * stage exception reaches the caller, and that a stage type with no registered stage is refused
 * when the route is built.
 */
package com.ixsadex.apollo.pipeline.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.codahale.metrics.MetricRegistry;
import com.google.common.collect.Lists;
import com.ixsadex.apollo.common.jackson.ObjectMapperFactory;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.Pipeline;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.index.config.transform.DateParsingConfig;
import com.ixsadex.apollo.pipeline.index.config.transform.FieldMappingConfig;
import com.ixsadex.apollo.pipeline.index.stages.transform.DateParsingStage;
import com.ixsadex.apollo.pipeline.index.stages.transform.FieldMappingStage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import shaded.org.codehaus.jackson.map.ObjectMapper;

public class IndexCamelPipelineTest {

  private final ObjectMapper mapper = ObjectMapperFactory.create();
  /**
   * The same registry is given to the pipeline and to each exchange, so the tests can read the
   * stage meters.
   */
  private final MetricRegistry metrics = new MetricRegistry();
  private IndexCamelPipeline camel;
  private Pipeline pipeline;

  @Before
  public void setUp() throws Exception {
    // Only these two stages are registered. Any config type outside them is refused, as the last
    // test shows.
    Set<IndexStage<? extends StageConfig>> stages = new HashSet<IndexStage<? extends StageConfig>>();
    stages.add(new FieldMappingStage());
    stages.add(new DateParsingStage());
    camel = new IndexCamelPipeline(stages, metrics, null, mapper);
    // init runs before any route is built; tearDown closes the pipeline after each test, and each
    // test gets a new one.
    camel.init();

    // MOVE renames the field, so "when" is gone from the output and its value sits in "when_dt".
    FieldMappingConfig mapping = new FieldMappingConfig(null, Collections.singletonList(
        new FieldMappingConfig.FieldMappingRule("when", "when_dt", FieldMappingConfig.Operation.MOVE)), null);
    // The parser reads only "when_dt", so it must run after the mapping; the order of the config
    // list sets the stage order.
    DateParsingConfig dates = new DateParsingConfig(null, Collections.singletonList("when_dt"), null,
        null, null, null, null, null, null);
    // the definition goes through its JSON form, as a stored pipeline does
    pipeline = mapper.readValue(mapper.writeValueAsString(new Pipeline("p1", Arrays.asList(mapping, dates))), Pipeline.class);
  }

  @After
  public void tearDown() throws Exception {
    camel.close();
  }

  /**
   * Builds the route, makes an exchange with the default callback and the shared metrics, and sets
   * its context properties to the params with collection "c1". It then writes each document and
   * copies what the pipeline returns into a list.
   */
  private List<PipelineDocument> run(PipelineDocument... docs) throws Exception {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("collection", "c1");
    camel.ensurePipeline(pipeline);
    IndexPipelineExchange ex = new IndexPipelineExchange(IndexCamelPipeline.DEFAULT_CALLBACK, metrics);
    ex.getContext().setProperties(params);
    for (PipelineDocument doc : docs) ex.write(doc);
    return Lists.newArrayList(camel.sendToPipeline(pipeline, ex, params));
  }

  @Test
  public void documentsRunThroughTheStagesInOrder() throws Exception {
    PipelineDocument doc = new PipelineDocument("d1");
    doc.addField("when", "2016-05-01T10:00:00+02:00");
    doc.addField("title", "hello");

    List<PipelineDocument> out = run(doc);

    assertEquals(1, out.size());
    assertFalse(out.get(0).hasField("when"));
    // The +02:00 input is stored in UTC form.
    assertEquals("2016-05-01T08:00:00.000Z", out.get(0).getFirstFieldValue("when_dt"));
    assertEquals("hello", out.get(0).getFirstFieldValue("title"));
    // One document gives exactly one "ok" mark per stage.
    assertEquals(1, metrics.meter("stages.index.date-parsing.ok").getCount());
    assertEquals(1, metrics.meter("stages.index.field-mapping.ok").getCount());
  }

  @Test
  public void aStageErrorFailsTheRun() throws Exception {
    PipelineDocument doc = new PipelineDocument("d1");
    doc.addField("when", "not a date");
    try {
      run(doc);
      fail("an unparseable date must fail the run");
    } catch (java.text.ParseException expected) {
      // The ParseException itself reaches the caller, and the failed document adds no "ok" mark.
      assertEquals(0, metrics.meter("stages.index.date-parsing.ok").getCount());
    }
  }

  @Test
  public void anUnknownStageTypeIsRefusedWhenTheRouteIsBuilt() throws Exception {
    // a known config type whose stage is not registered here
    StageConfig html = mapper.readValue("{\"type\":\"html-transform\",\"id\":\"s1\"}", StageConfig.class);
    Pipeline unknown = new Pipeline("p2", Collections.singletonList(html));
    try {
      camel.ensurePipeline(unknown);
      fail("a pipeline with a stage type no stage handles must be refused");
    } catch (RuntimeException expected) {
      // The refusal must carry a cause; the cause is also used as the assertion message.
      assertTrue(String.valueOf(expected.getCause()), expected.getCause() != null);
    }
  }
}
