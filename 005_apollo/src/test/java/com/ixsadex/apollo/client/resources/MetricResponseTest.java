/*
 * Serializes a MetricResponse twice over a registry holding one counter of 3 and one 1500 ms
 * timer. The runs differ in pretty printing, rate and duration units, and whether sampled values
 * are included.
 */
package com.ixsadex.apollo.client.resources;

import com.codahale.metrics.MetricRegistry;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import shaded.org.codehaus.jackson.JsonNode;
import shaded.org.codehaus.jackson.map.ObjectMapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MetricResponseTest {

  @Test
  public void durationsInTheAskedUnitAndPrettyOnlyWhenAsked() throws Exception {
    MetricRegistry registry = new MetricRegistry();
    registry.counter("docs").inc(3);
    registry.timer("stages.index.solr.process").update(1500, TimeUnit.MILLISECONDS);
    ObjectMapper mapper = new ObjectMapper();

    // true gives multi-line output. MINUTES sets the rate unit and SECONDS the duration unit, so
    // 1500 ms appears as max 1.5. false leaves out "values".
    String pretty = mapper.writeValueAsString(
        new SystemClientResource.MetricResponse(registry, true, TimeUnit.MINUTES, TimeUnit.SECONDS, false));
    assertTrue(pretty.contains("\n"));
    JsonNode json = mapper.readTree(pretty);
    assertEquals(3, json.path("counters").path("docs").path("count").asInt());
    JsonNode timer = json.path("timers").path("stages.index.solr.process");
    assertEquals(1.5, timer.path("max").asDouble(), 1e-9);
    assertEquals("seconds", timer.path("duration_units").asText());
    assertEquals("events/minute", timer.path("units").asText());
    assertFalse(timer.has("values"));

    // null gives single-line output. Milliseconds keep max at 1500.0, and true includes the one
    // recorded sample.
    String plain = mapper.writeValueAsString(
        new SystemClientResource.MetricResponse(registry, null, TimeUnit.SECONDS, TimeUnit.MILLISECONDS, true));
    assertFalse(plain.contains("\n"));
    // Reading the JSON back shows MetricResponse can be deserialized; its timers come back as
    // plain maps.
    SystemClientResource.MetricResponse read = mapper.readValue(plain, SystemClientResource.MetricResponse.class);
    Map<?, ?> t = (Map<?, ?>) read.timers.get("stages.index.solr.process");
    assertEquals(1500.0, ((Number) t.get("max")).doubleValue(), 1e-9);
    assertEquals(1, ((java.util.List<?>) t.get("values")).size());
  }
}
