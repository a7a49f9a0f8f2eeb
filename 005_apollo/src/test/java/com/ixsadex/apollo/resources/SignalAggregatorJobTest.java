package com.ixsadex.apollo.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsadex.apollo.common.models.Collection;
import com.google.common.base.Optional;
import com.ixsadex.apollo.component.CollectionManager;
import com.ixsadex.apollo.component.MetricLoggingComponent;
import com.ixsadex.apollo.component.MetricSchedulesRegistrar;
import com.ixsadex.apollo.component.ScheduledRunnableComponent;

import java.util.Date;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ScheduledFuture;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The aggregator service on the running service with the SolrCloud stand-in: an aggregation job
 * over a collection of signal events; the metrics written to Solr and their rollups registered.
 */
public class SignalAggregatorJobTest {
  private static ServiceWithSolr service;
  private static HttpSolrClient solr;

  @BeforeClass
  public static void start() throws Throwable {
    service = new ServiceWithSolr();
    assertTrue(service.waitFor("/searchCluster/default", "\"id\":\"default\"", 90));
    service.injector().getInstance(CollectionManager.class).createCollection(new Collection("signals", new Date(), "default", 0, null), false);
    solr = new HttpSolrClient(service.solr.solrUrl + "/signals");
    Object[][] events = {{"e1", "click", "u1", 1.0}, {"e2", "click", "u1", 2.0}, {"e3", "click", "u1", 3.0},
        {"e4", "click", "u2", 5.0}, {"e5", "view", "u1", 7.0}};
    for (Object[] e : events) {
      SolrInputDocument doc = new SolrInputDocument();
      doc.addField("id", e[0]);
      doc.addField("type_s", e[1]);
      doc.addField("user_id_s", e[2]);
      doc.addField("weight_d", e[3]);
      doc.addField("timestamp_tdt", new Date(System.currentTimeMillis() - 60000));
      solr.add(doc);
    }
    solr.commit();
  }

  @AfterClass
  public static void stop() throws Exception {
    if (solr != null) solr.close();
    if (service != null) service.stop();
  }

  // An aggregation posted to the aggregator, run as a job over the collection: the clicks are
  // summed per user into aggregated documents written through the output pipeline, and removed
  @Test
  public void aggregationJobWritesAggregatedDocuments() throws Exception {
    assertEquals("204", service.call("POST", "/aggregator/aggregations", "{\"id\":\"clicks\",\"groupingFields\":[\"user_id_s\"]," +
        "\"signalTypes\":[\"click\"],\"timeRange\":\"[* TO NOW]\",\"outputPipeline\":\"default\",\"sourceRemove\":true," +
        "\"aggregates\":[{\"type\":\"sum\",\"sourceFields\":[\"weight_d\"],\"targetField\":\"weight_sum_d\"}]}")[0]);
    assertTrue(service.call("GET", "/aggregator/aggregations", null)[1].contains("\"clicks\""));

    String[] job = service.call("POST", "/aggregator/jobs/signals/clicks", null);
    assertEquals(job[1], "200", job[0]);
    assertTrue(job[1], job[1].contains("\"events\":4,\"results\":2,\"removed\":4"));

    SolrQuery aggregated = new SolrQuery("aggr_id_s:clicks").setSort("user_id_s", SolrQuery.ORDER.asc);
    SolrDocumentList results = solr.query(aggregated).getResults();
    assertEquals(2, results.getNumFound());
    SolrDocument u1 = results.get(0);
    assertEquals("u1", u1.getFirstValue("user_id_s"));
    assertEquals(3, u1.getFirstValue("count_i"));
    assertEquals(6.0, (Double) u1.getFirstValue("weight_sum_d"), 0.0001);
    assertEquals("clicks", u1.getFirstValue("aggr_id_s"));
    assertEquals(5.0, (Double) results.get(1).getFirstValue("weight_sum_d"), 0.0001);
    assertEquals(0, solr.query(new SolrQuery("type_s:click -flag_s:aggr")).getResults().getNumFound());
    assertEquals(1, solr.query(new SolrQuery("type_s:view -flag_s:aggr")).getResults().getNumFound());
  }

  // An aggregation that keeps its events, run three times over them, reads the events alone
  // each time, not the results its earlier runs wrote into the collection
  @Test
  public void aggregationRunAgainGivesTheSameResult() throws Exception {
    assertEquals("204", service.call("POST", "/aggregator/aggregations", "{\"id\":\"views\",\"groupingFields\":[\"user_id_s\"]," +
        "\"signalTypes\":[\"view\"],\"outputPipeline\":\"default\"}")[0]);
    for (int run = 0; run < 3; run++) {
      String[] job = service.call("POST", "/aggregator/jobs/signals/views", null);
      assertTrue(job[1], job[1].contains("\"events\":1,\"results\":1"));
      String jobId = job[1].replaceAll(".*\"jobId\":\"([^\"]+)\".*", "$1");
      assertEquals(1, solr.query(new SolrQuery("aggr_job_id_s:" + jobId)).getResults().get(0).getFirstValue("count_i"));
    }
  }

  // Metric reports are indexed into system_metrics through its pipeline (the first report
  // creates the collection), and the rollup aggregations and their schedules get registered
  @Test
  public void metricsAreIndexedAndRollupsRegistered() throws Exception {
    MetricLoggingComponent metrics = service.injector().getInstance(MetricLoggingComponent.class);
    metrics.report();
    try (HttpSolrClient metricsSolr = new HttpSolrClient(service.solr.solrUrl + "/system_metrics")) {
      SolrDocumentList timers = null;
      for (int i = 0; i < 20 && (timers == null || timers.getNumFound() == 0); i++) {
        Thread.sleep(500);
        metrics.report();
        timers = metricsSolr.query(new SolrQuery("type_s:timer")).getResults();
      }
      assertTrue(timers.getNumFound() > 0);
      assertTrue(timers.get(0).getFirstValue("timestamp_tdt") instanceof Date);
    }

    // the registration the registrar schedules five minutes after the services are up, run now
    String task = MetricSchedulesRegistrar.class.getName() + ".schedule.aggregations";
    ScheduledRunnableComponent tasks = service.injector().getInstance(ScheduledRunnableComponent.class);
    Optional<ScheduledFuture> registration = tasks.getTask(task);
    for (int i = 0; i < 60 && !registration.isPresent(); i++) {
      Thread.sleep(250);
      registration = tasks.getTask(task);
    }
    ((RunnableFuture<?>) registration.get()).run();
    assertTrue(service.call("GET", "/aggregator/aggregations", null)[1].contains("\"dailyMetricsRollup-timers\""));
    String schedules = service.call("GET", "/scheduler/schedules?creatorType=system&creatorId=MetricSchedulesRegistrar", null)[1];
    assertTrue(schedules, schedules.contains("\"uri\":\"service://aggregator/jobs/system_metrics/hourlyMetricsRollup-gauges\""));
    assertTrue(schedules, schedules.contains("\"id\":\"delete-old-metrics\""));
  }

  // A schedule created through the scheduler runs its solr:// call at its interval: an XML
  // update that increments a counter document every second
  @Test
  public void solrScheduleRunsAtItsInterval() throws Exception {
    String schedule = "{\"id\":\"a23solr\",\"creatorType\":\"test\",\"creatorId\":\"a23test\",\"repeatUnit\":\"SECOND\"," +
        "\"interval\":1,\"active\":true,\"callParams\":{\"uri\":\"solr://signals/update?commit=true\",\"method\":\"POST\"," +
        "\"entity\":\"<add><doc><field name='id'>a23tick</field><field name='runs_i' update='inc'>1</field></doc></add>\"}}";
    assertEquals("204", service.call("POST", "/scheduler/schedules", schedule)[0]);
    int runs = 0;
    for (int i = 0; i < 40 && runs < 2; i++) {
      Thread.sleep(250);
      SolrDocumentList ticks = solr.query(new SolrQuery("id:a23tick")).getResults();
      runs = ticks.isEmpty() ? 0 : ((Number) ticks.get(0).getFirstValue("runs_i")).intValue();
    }
    assertTrue("runs seen: " + runs, runs >= 2);
    assertEquals("204", service.call("PUT", "/scheduler/schedules/a23solr", schedule.replace("\"active\":true", "\"active\":false"))[0]);
  }

  // a job for an aggregation that is not stored answers 404
  @Test
  public void jobForUnknownAggregationIsNotFound() throws Exception {
    assertEquals("404", service.call("POST", "/aggregator/jobs/signals/none", null)[0]);
  }
}
