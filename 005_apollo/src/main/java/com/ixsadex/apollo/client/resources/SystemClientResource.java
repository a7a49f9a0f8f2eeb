/*
 * Declares the system REST calls and the two response types they build. MetricResponse turns a
 * metrics registry into five maps by kind, one value map per metric, and scales rates and
 * durations into the requested units. Its own Serializer writes these maps in a fixed order and
 * indents them on request. ThreadDump turns ThreadInfo records into plain maps, and toString
 * prints them back as text.
 */
package com.ixsadex.apollo.client.resources;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metered;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Snapshot;
import com.codahale.metrics.Timer;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;

import java.io.IOException;
import java.lang.management.ThreadInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import shaded.org.codehaus.jackson.JsonGenerator;
import shaded.org.codehaus.jackson.annotate.JsonIgnore;
import shaded.org.codehaus.jackson.map.JsonSerializer;
import shaded.org.codehaus.jackson.map.SerializerProvider;
import shaded.org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Information about the service itself: liveness, threads, metrics, buffers, logging.
 */
@ServiceName("system")
@Path("/system")
public interface SystemClientResource {

  /**
   * Offers JSON and plain text; the request's Accept header chooses between them in the usual
   * JAX-RS way.
   */
  @GET
  @Path("threads")
  @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
  ThreadDump threadDump();

  /** Flushes and commits every buffering Solr client. */
  @PUT
  @Path("buffers")
  void flushBuffers();

  /**
   * Returns names grouped under string keys; pattern and prefix arrive as query parameters and are
   * null when omitted.
   */
  @GET
  @Path("metricNames")
  @Produces(MediaType.APPLICATION_JSON)
  Map<String, Collection<String>> getMetricNames(@QueryParam("pattern") String pattern,
                                                 @QueryParam("prefix") String prefix);

  /**
   * Asks for the one metric named in the path; the unit names arrive as plain strings, while
   * MetricResponse's constructor needs TimeUnit values.
   */
  @GET
  @Path("metric/{name}")
  @Produces(MediaType.APPLICATION_JSON)
  MetricResponse getSingleMetric(@PathParam("name") String name,
                                 @QueryParam("pretty") Boolean pretty,
                                 @QueryParam("rateUnit") String rateUnitString,
                                 @QueryParam("durationUnit") String durationUnitString,
                                 @QueryParam("showSamples") Boolean showSamples);

  /**
   * Takes the same unit and sample options as getSingleMetric, plus pattern and prefix to pick
   * which metrics are included.
   */
  @GET
  @Path("metrics")
  @Produces(MediaType.APPLICATION_JSON)
  MetricResponse getMetrics(@QueryParam("pretty") Boolean pretty,
                            @QueryParam("rateUnit") String rateUnitString,
                            @QueryParam("durationUnit") String durationUnitString,
                            @QueryParam("showSamples") Boolean showSamples,
                            @QueryParam("pattern") String pattern,
                            @QueryParam("prefix") String prefix);

  /** Always "pong". */
  @GET
  @Path("ping")
  @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
  String ping();

  /** Writes a log line (level INFO or WARN) and optionally flushes the Solr log buffer. */
  @PUT
  @Path("/logging/test")
  void testLogging(@QueryParam("logLevel") @DefaultValue("INFO") String logLevel,
                   @QueryParam("message") String message,
                   @QueryParam("flush") @DefaultValue("true") Boolean flush) throws RESTError;

  /**
   * The metrics of a registry by kind (gauges, counters, histograms, meters, timers), each metric
   * as a map of its values; rates are per rateUnit, durations in durationUnit. Histograms and
   * timers carry their sample values only with showSamples. With pretty the JSON is indented.
   */
  @JsonSerialize(using = MetricResponse.Serializer.class)
  class MetricResponse {
    /**
     * A fixed string that the Serializer writes first in every response.
     */
    public String version = "3.0.0";
    /**
     * Each map goes from metric name to that metric's value map; LinkedHashMap keeps the order in
     * which the registry returned them.
     */
    public Map<String, Object> gauges = new LinkedHashMap<>();
    public Map<String, Object> counters = new LinkedHashMap<>();
    public Map<String, Object> histograms = new LinkedHashMap<>();
    public Map<String, Object> meters = new LinkedHashMap<>();
    public Map<String, Object> timers = new LinkedHashMap<>();
    /**
     * Left out of the JSON; it only decides whether the Serializer switches on its pretty printer.
     */
    @JsonIgnore
    public boolean pretty;

    /**
     * Leaves all five maps empty and pretty false.
     */
    public MetricResponse() {
    }

    /**
     * rateUnit and durationUnit must be non-null, because both are dereferenced at once.
     */
    public MetricResponse(MetricRegistry registry, Boolean pretty, TimeUnit rateUnit, TimeUnit durationUnit,
                          boolean showSamples) {
      // A null Boolean counts as false.
      this.pretty = pretty != null && pretty;
      // Meter rates are per second, so this factor converts them to the requested unit; for
      // MINUTES it is 60e9 / 1e9 = 60, and 0.5 events/s becomes 30 events/minute.
      double rateFactor = rateUnit.toNanos(1) / (double) TimeUnit.SECONDS.toNanos(1);
      // Timer snapshots hold nanoseconds; for MILLISECONDS the factor is 1 / 1,000,000, so a
      // 2,500,000 ns sample becomes 2.5.
      double durationFactor = 1.0 / durationUnit.toNanos(1);
      for (Map.Entry<String, Gauge> e : registry.getGauges().entrySet()) {
        Map<String, Object> m = new LinkedHashMap<>();
        // A gauge that throws gets an "error" entry holding the exception text instead of a value,
        // so one faulty gauge does not break the whole response.
        try {
          m.put("value", e.getValue().getValue());
        } catch (RuntimeException ex) {
          m.put("error", ex.toString());
        }
        gauges.put(e.getKey(), m);
      }
      for (Map.Entry<String, Counter> e : registry.getCounters().entrySet()) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("count", e.getValue().getCount());
        counters.put(e.getKey(), m);
      }
      for (Map.Entry<String, Histogram> e : registry.getHistograms().entrySet()) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("count", e.getValue().getCount());
        // Histogram values have no time unit, so they are copied unscaled with a factor of 1.0.
        putSnapshot(m, e.getValue().getSnapshot(), 1.0, showSamples);
        histograms.put(e.getKey(), m);
      }
      for (Map.Entry<String, Meter> e : registry.getMeters().entrySet()) {
        Map<String, Object> m = new LinkedHashMap<>();
        putRates(m, e.getValue(), rateFactor, rateUnit);
        meters.put(e.getKey(), m);
      }
      for (Map.Entry<String, Timer> e : registry.getTimers().entrySet()) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Timers get both the duration-scaled snapshot and the rate-scaled meter fields; "count"
        // comes from putRates.
        putSnapshot(m, e.getValue().getSnapshot(), durationFactor, showSamples);
        putRates(m, e.getValue(), rateFactor, rateUnit);
        // Names the unit of the snapshot fields, e.g. "milliseconds".
        m.put("duration_units", durationUnit.toString().toLowerCase(Locale.US));
        timers.put(e.getKey(), m);
      }
    }

    /**
     * Multiplies every summary statistic by the same factor, so min, max, percentiles and stddev
     * share one unit.
     */
    private static void putSnapshot(Map<String, Object> m, Snapshot s, double factor, boolean showSamples) {
      m.put("max", s.getMax() * factor);
      m.put("mean", s.getMean() * factor);
      m.put("min", s.getMin() * factor);
      m.put("p50", s.getMedian() * factor);
      m.put("p75", s.get75thPercentile() * factor);
      m.put("p95", s.get95thPercentile() * factor);
      m.put("p98", s.get98thPercentile() * factor);
      m.put("p99", s.get99thPercentile() * factor);
      m.put("p999", s.get999thPercentile() * factor);
      m.put("stddev", s.getStdDev() * factor);
      // Raw samples can be many, so they are added only when asked for; each long is scaled into a
      // Double.
      if (showSamples) {
        List<Double> values = new ArrayList<>();
        for (long v : s.getValues()) {
          values.add(v * factor);
        }
        m.put("values", values);
      }
    }

    private static void putRates(Map<String, Object> m, Metered meter, double factor, TimeUnit rateUnit) {
      m.put("count", meter.getCount());
      m.put("m15_rate", meter.getFifteenMinuteRate() * factor);
      m.put("m1_rate", meter.getOneMinuteRate() * factor);
      m.put("m5_rate", meter.getFiveMinuteRate() * factor);
      m.put("mean_rate", meter.getMeanRate() * factor);
      // Builds a singular unit from the plural enum name: MINUTES becomes "minutes", then
      // "events/minute".
      m.put("units", "events/" + rateUnit.toString().toLowerCase(Locale.US).replaceAll("s$", ""));
    }

    /** Writes the fields above, indented when pretty was asked for. */
    public static class Serializer extends JsonSerializer<MetricResponse> {
      @Override
      public void serialize(MetricResponse r, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        // Must run before writeStartObject, so that the whole object is indented.
        if (r.pretty) {
          jgen.useDefaultPrettyPrinter();
        }
        jgen.writeStartObject();
        jgen.writeStringField("version", r.version);
        jgen.writeObjectField("gauges", r.gauges);
        jgen.writeObjectField("counters", r.counters);
        jgen.writeObjectField("histograms", r.histograms);
        jgen.writeObjectField("meters", r.meters);
        jgen.writeObjectField("timers", r.timers);
        jgen.writeEndObject();
      }
    }
  }

  /**
   * All threads of the JVM with state, lock and full stack; as text it reads like a jstack dump.
   */
  class ThreadDump {
    /**
     * A public list of plain maps, so the JSON form is {"threads":[...]} with one map per thread.
     */
    public List<Map<String, Object>> threads = new ArrayList<>();

    public ThreadDump() {
    }

    public ThreadDump(ThreadInfo[] infos) {
      for (ThreadInfo info : infos) {
        // Skips null entries, which a ThreadInfo array can hold for threads no longer alive.
        if (info == null) {
          continue;
        }
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("name", info.getThreadName());
        t.put("id", info.getThreadId());
        t.put("state", info.getThreadState().toString());
        // lock and lockOwner are added only when present; toString checks for the keys, not for
        // null values.
        if (info.getLockName() != null) {
          t.put("lock", info.getLockName());
        }
        if (info.getLockOwnerName() != null) {
          t.put("lockOwner", info.getLockOwnerName());
        }
        t.put("blockedCount", info.getBlockedCount());
        t.put("waitedCount", info.getWaitedCount());
        List<String> stack = new ArrayList<>();
        for (StackTraceElement el : info.getStackTrace()) {
          stack.add(el.toString());
        }
        t.put("stackTrace", stack);
        threads.add(t);
      }
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      for (Map<String, Object> t : threads) {
        // The header line reads like "\"main\" id=1 RUNNABLE", followed by the lock and owner
        // parts when those keys exist.
        sb.append('"').append(t.get("name")).append("\" id=").append(t.get("id")).append(' ').append(t.get("state"));
        if (t.containsKey("lock")) {
          sb.append(" on ").append(t.get("lock"));
        }
        if (t.containsKey("lockOwner")) {
          sb.append(" owned by \"").append(t.get("lockOwner")).append('"');
        }
        sb.append('\n');
        Object stack = t.get("stackTrace");
        // If stackTrace is missing or not a collection, an empty list is used, so only the header
        // line and a blank line are printed.
        for (Object frame : stack instanceof Collection ? (Collection<?>) stack : Arrays.asList()) {
          sb.append("\tat ").append(frame).append('\n');
        }
        sb.append('\n');
      }
      return sb.toString();
    }
  }
}
