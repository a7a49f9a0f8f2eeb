/*
 * Exposes operational endpoints for the running service: thread dumps, buffer flushing, metric
 * listing and reporting, version data, a test log write, and the health status built in
 * createServiceStatus. Metric requests narrow the shared MetricRegistry by wrapping it in
 * filtering registries built from regex filters. Each request picks its time units and sample
 * display, falling back to the configured fields. Startup state is shared between the event-bus
 * subscriber, which records a failure, and the status builder, which reports that failure ahead of
 * dependency progress.
 */
package com.ixsadex.apollo.resources;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.ixsadex.apollo.client.resources.SystemClientResource;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.component.SearchClusterComponent;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.ixsadex.apollo.startup.DependencyManager;
import com.ixsadex.apollo.startup.events.InitializationFailedEvent;
import com.netflix.governator.annotations.AutoBindSingleton;
import com.netflix.governator.annotations.Configuration;
import com.sun.jersey.spi.resource.Singleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * System resources are bound to the /system API endpoint. These methods return information about the services itself.
 */
@Singleton
@AutoBindSingleton
@Path("/system")
@ServiceName("system")
public class SystemResource extends CuratorRegisteredResource implements SystemClientResource {

   private static final Logger LOG = LoggerFactory.getLogger(SystemResource.class);

   private final MetricRegistry metricRegistry;
   private final SearchClusterComponent searchClusterComponent;

   /**
    * Parsed with parseTimeUnit, so any TimeUnit name in any case works: "milliseconds" gives
    * MILLISECONDS, and an unknown name falls back to SECONDS.
    */
   @Configuration(value = "metrics.rate-unit", documentation = "the {@link TimeUnit} to which rates should be converted")
   String rateUnitString = "seconds";

   @Configuration(value = "metrics.duration-unit", documentation = "the {@link TimeUnit} to which durations should be converted")
   String durationUnitString = "seconds";

   /**
    * Default for whether metric responses include samples when a request leaves showSamples unset.
    */
   @Configuration("metrics.show-samples")
   boolean showSamples = false;

   /**
    * Set once in the constructor from the unit strings; the request handlers reparse the strings
    * instead of reading these fields.
    */
   final TimeUnit rateUnit;
   final TimeUnit durationUnit;
   /**
    * Set by markInitializationFailure and checked first in createServiceStatus, so a recorded
    * failure outranks any dependency progress; volatile so the status thread sees the event
    * thread's write.
    */
   volatile boolean startupFailed = false;
   /**
    * Message shown in the error status; while null, the status tells the reader to check the
    * server logs instead.
    */
   String failureReason = null;

   final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();

   private final DependencyManager dependencyManager;

   @Inject
   public SystemResource(final MetricRegistry metricRegistry,
                         final SearchClusterComponent searchClusterComponent,
                         final CuratorServiceRegistryComponent serviceRegistry,
                         final HistoryStore historyStore,
                         final ConfigurationComponent config,
                         final ServletContext context,
                         final DependencyManager dependencyManager) throws Exception {
      super(serviceRegistry, historyStore, config, context);
      this.metricRegistry = metricRegistry;
      this.searchClusterComponent = searchClusterComponent;
      // Field initializers run before this body, so these parse whatever the unit strings hold at
      // construction time.
      rateUnit = parseTimeUnit(rateUnitString, TimeUnit.SECONDS);
      durationUnit = parseTimeUnit(durationUnitString, TimeUnit.SECONDS);
      this.dependencyManager = dependencyManager;
   }

   @Override
   @GET
   @Path("threads")
   @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
   public SystemClientResource.ThreadDump threadDump() {
      // Both flags ask the JVM to include locked monitors and ownable synchronizers in each
      // thread's info.
      return new SystemClientResource.ThreadDump(threadMXBean.dumpAllThreads(true, true));
   }

   @Override
   @PUT
   @Path("buffers")
   public void flushBuffers() {
      searchClusterComponent.flushBuffers();
   }

   @Override
   @GET
   @Path("metricNames")
   @Produces(MediaType.APPLICATION_JSON)
   public Map<String,Collection<String>> getMetricNames(
           @QueryParam("pattern") String pattern,
           @QueryParam("prefix") String prefix) {

      // Filters stack: each call wraps the previous registry, so a name must satisfy both the
      // pattern and the prefix.
      MetricRegistry reg = metricRegistry;

      // The pattern must match the whole name, because RegexMetricFilter uses matches(): "jvm"
      // alone selects nothing from "jvm.threads", but "jvm.*" does.
      if (pattern != null && !pattern.isEmpty()) {
         reg = filterRegistry(reg, pattern);
      }

      if (prefix != null && !prefix.isEmpty()) {
         // Quoting makes the prefix literal: "a.b" becomes \Qa.b\E.* and matches "a.b.count" but
         // not "axb.count".
         reg = filterRegistry(reg, Pattern.quote(prefix) + ".*");
      }

      // LinkedHashMap keeps the five kinds in this fixed order in the JSON; each value is the
      // sorted key set for that kind.
      Map<String,Collection<String>> map = new LinkedHashMap<>();
      map.put("gauges", reg.getGauges().keySet());
      map.put("counters", reg.getCounters().keySet());
      map.put("histograms", reg.getHistograms().keySet());
      map.put("meters", reg.getMeters().keySet());
      map.put("timers", reg.getTimers().keySet());

      return map;
   }

   @Override
   @GET
   @Path("metric/{name}")
   @Produces(MediaType.APPLICATION_JSON)
   public SystemClientResource.MetricResponse getSingleMetric(
           @PathParam("name") String name,
           @QueryParam("pretty") Boolean pretty,
           @QueryParam("rateUnit") String rateUnitString,
           @QueryParam("durationUnit") String durationUnitString,
           @QueryParam("showSamples") Boolean showSamples) {
      // Quoting plus anchors turns the name into an exact literal match, so dots in a metric name
      // are not wildcards; all other options behave as in getMetrics.
      return getMetrics(pretty, rateUnitString, durationUnitString, showSamples, "^"+Pattern.quote(name)+"$", null);
   }


   @Override
   @GET
   @Path("metrics")
   @Produces(MediaType.APPLICATION_JSON)
   public SystemClientResource.MetricResponse getMetrics(@QueryParam("pretty") Boolean pretty,
                                                         @QueryParam("rateUnit") String rateUnitString,
                                                         @QueryParam("durationUnit") String durationUnitString,
                                                         @QueryParam("showSamples") Boolean showSamples,
                                                         @QueryParam("pattern") String pattern,
                                                         @QueryParam("prefix") String prefix) {
      // Query values override the configuration only when given; null falls back to the configured
      // defaults.
      boolean ss = isShowSamples(showSamples);
      TimeUnit ru = getRateUnit(rateUnitString);
      TimeUnit du = getDurationUnit(durationUnitString);

      MetricRegistry reg = metricRegistry;

      if (pattern != null && !pattern.isEmpty()) {
         reg = filterRegistry(reg, pattern);
      }

      if (prefix != null && !prefix.isEmpty()) {
         reg = filterRegistry(reg, Pattern.quote(prefix) + ".*");
      }


      // pretty passes through unchanged and may be null.
      return new SystemClientResource.MetricResponse(reg, pretty, ru, du, ss);
   }

   /**
    * Null means the value was not given and yields the default; a value that is given but cannot
    * be parsed also yields the default, via parseTimeUnit.
    */
   private TimeUnit getTimeUnit(String timeUnitString, TimeUnit defaultValue) {
      TimeUnit du;
      if (timeUnitString != null) {
         du = parseTimeUnit(timeUnitString, defaultValue);
      } else {
         du = defaultValue;
      }
      return du;
   }

   private TimeUnit getDurationUnit(String durationUnitString) {
      // The fallback is reparsed from the configured string on each call: a configured "minutes"
      // with no query value gives MINUTES.
      return getTimeUnit(durationUnitString, parseTimeUnit(this.durationUnitString, TimeUnit.SECONDS));
   }

   private TimeUnit getRateUnit(String rateUnitString) {
      return getTimeUnit(rateUnitString, parseTimeUnit(this.rateUnitString, TimeUnit.SECONDS));
   }

   /**
    * Takes a Boolean so that an absent query parameter (null) can be told apart from an explicit
    * false.
    */
   private boolean isShowSamples(Boolean showSamples) {
      boolean ss;
      if (showSamples == null) {
         ss = this.showSamples;
      } else {
         ss = showSamples;
      }
      return ss;
   }

   /**
    * Returns a view rather than a snapshot: an empty MetricRegistry whose ten getters query the
    * given registry with the regex applied on every call, so later registrations in the source
    * show up in later reads. Other MetricRegistry methods act on the wrapper's own empty registry.
    */
   private MetricRegistry filterRegistry(MetricRegistry metricRegistry, String pattern) {
      final RegexMetricFilter regexFilter = new RegexMetricFilter(pattern);
      return new MetricRegistry() {

         @Override
         public SortedMap<String, Gauge> getGauges() {
            return metricRegistry.getGauges(regexFilter);
         }

         @Override
         public SortedMap<String, Counter> getCounters() {
            return metricRegistry.getCounters(regexFilter);
         }

         @Override
         public SortedMap<String, Histogram> getHistograms() {
            return metricRegistry.getHistograms(regexFilter);
         }

         @Override
         public SortedMap<String, Meter> getMeters() {
            return metricRegistry.getMeters(regexFilter);
         }

         @Override
         public SortedMap<String, Timer> getTimers() {
            return metricRegistry.getTimers(regexFilter);
         }

         @Override
         public SortedMap<String, Gauge> getGauges(MetricFilter filter) {
            // A caller-supplied filter is ANDed with this wrapper's regex, and this is how a
            // wrapper of a wrapper applies both patterns: the outer wrapper's getGauges() reaches
            // this method with its own regex as the filter.
            return metricRegistry.getGauges(new AndFilter(filter, regexFilter));
         }

         @Override
         public SortedMap<String, Counter> getCounters(MetricFilter filter) {
            return metricRegistry.getCounters(new AndFilter(filter, regexFilter));
         }

         @Override
         public SortedMap<String, Histogram> getHistograms(MetricFilter filter) {
            return metricRegistry.getHistograms(new AndFilter(filter, regexFilter));
         }

         @Override
         public SortedMap<String, Meter> getMeters(MetricFilter filter) {
            return metricRegistry.getMeters(new AndFilter(filter, regexFilter));
         }

         @Override
         public SortedMap<String, Timer> getTimers(MetricFilter filter) {
            return metricRegistry.getTimers(new AndFilter(filter, regexFilter));
         }
      };
   }

   /**
    * Ping will always return "pong", otherwise is considered a failure.
    */
   @Override
   @GET
   @Path("ping")
   @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
   public String ping() {
      return "pong";
   }

   /**
    * Builds the status in priority order: a recorded startup failure gives error, fully satisfied
    * dependencies give ok, and anything else gives starting with a count of waiting components.
    */
   @Override
   protected ServiceStatus createServiceStatus() {
      try {
         if (startupFailed) {
            ServiceStatus status = new ServiceStatus(ServiceStatus.Status.error, getUri(), null);
            status.addAdditionalProperty("reason", failureReason == null ? "check server logs" : failureReason);
            if (failureReason != null) {
               status.addMessage(failureReason);
            }
            return status;
         }
         if (dependencyManager.dependenciesSatisfied()) {
            return new ServiceStatus(ServiceStatus.Status.ok, getUri(), null);
         } else {
            // Counts every entry in the dependency map as not started: 3 gives "3 components still
            // waiting to start", and 1 gives "1 component still waiting to start".
            final int notStarted = dependencyManager.getDependencyMap().size();
            ServiceStatus status = new ServiceStatus(ServiceStatus.Status.starting, getUri(), null);
            final String msg = notStarted + " component" + (notStarted > 1 ? "s" : "") + " still waiting to start";
            status.addAdditionalProperty("reason", msg);
            status.addMessage(msg);

            return status;
         }
      } catch (URISyntaxException e) {
         // getUri can fail, so the status falls back to the literal URI "unknown", with the error
         // text as its only message.
         return new ServiceStatus(ServiceStatus.Status.error, "unknown", Collections.singletonList(new StatusMessage("error getting local URI: " + e.getMessage())));
      }
   }

   @GET
   @Path("version")
   @Produces(MediaType.APPLICATION_JSON)
   public Map<String, String> version() {
      return config.getComponentVersions();
   }

   /**
    * Looks for apollo.build first on the system class path, then under the apollo.home directory.
    * Returns the loaded properties, or a single build=unknown entry when neither is found or
    * reading fails.
    */
   public Map buildVersions() {
      try {
         String filename = "apollo.build";
         InputStream stream = ClassLoader.getSystemClassLoader().getResourceAsStream(filename);
         if (stream == null && config.getString("apollo.home", null) != null) {
            File f = new File(config.getString("apollo.home", null), "apollo.build");
            if (f.exists() && f.canRead()) {
               stream = new FileInputStream(f);
            }
         }

         if (stream != null) {
            try {
               Properties versionProperties = new Properties();
               versionProperties.load(stream);
               return versionProperties;
            } finally {
               // Closing in finally releases the stream even when load throws; that IOException
               // then reaches the outer catch.
               stream.close();
            }
         }
      } catch (IOException e) {
         return Collections.singletonMap("build", "unknown");
      }

      return Collections.singletonMap("build", "unknown");
   }

   @GET
   @Produces(value = {MediaType.APPLICATION_JSON})
   @Path("teapot")
   public Response teapot() {
      // Answers with status 418 and a fixed two-element JSON array.
      return Response.status(418).type(MediaType.APPLICATION_JSON).entity("[\"short\", \"stout\"]").build();
   }

   /**
    * String.valueOf turns null into "null", which is not a TimeUnit name, so null and unknown
    * names both return the default; Locale.US keeps the upper-casing independent of the server's
    * locale.
    */
   private TimeUnit parseTimeUnit(final String value, TimeUnit defaultValue) {
      try {
         return TimeUnit.valueOf(String.valueOf(value).toUpperCase(Locale.US));
      } catch (IllegalArgumentException e) {
         return defaultValue;
      }
   }

   /**
    * Accepts a metric only when the regex covers its entire name.
    */
   private static class RegexMetricFilter implements MetricFilter {

      final Pattern pattern;

      public RegexMetricFilter(String regex) {
         pattern = Pattern.compile(regex);
      }

      @Override
      public boolean matches(String name, Metric metric) {
         return pattern.matcher(name).matches();
      }
   }

   /**
    * Every filter must accept the name; evaluation stops at the first refusal, and an empty filter
    * array accepts everything.
    */
   private class AndFilter implements MetricFilter {

      MetricFilter[] filters;

      public AndFilter(MetricFilter ... filter) {
         filters = filter;
      }

      @Override
      public boolean matches(String name, Metric metric) {
         for (MetricFilter filter : filters) {
            if (!filter.matches(name, metric)) {
               return false;
            }
         }
         return true;
      }
   }

   @PUT
   @Path("/logging/test")
   @Override
   public void testLogging(
           @QueryParam("logLevel") @DefaultValue("INFO") String logLevel,
           @QueryParam("message") String message,
           @QueryParam("flush") @DefaultValue("true") Boolean flush) throws RESTError {
      // Only WARN, in any case, logs at warn level; every other value, including ERROR or DEBUG,
      // logs at info.
      if ("WARN".equalsIgnoreCase(logLevel)) {
         LOG.warn(message);
      } else {
         LOG.info(message);
      }

      // Pushes the buffered documents of the "logs" server and then commits them, so both steps
      // must succeed for the call to succeed; any exception becomes a 500 RESTError wrapping the
      // cause.
      if (flush) {
         try {
            searchClusterComponent.getBufferingSolrServer("logs").flush();
            searchClusterComponent.getBufferingSolrServer("logs").commit(true, true);
         } catch (Exception e) {
            throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
         }
      }
   }

   @Subscribe
   public void markInitializationFailure(InitializationFailedEvent event) {
      startupFailed = true;
      this.failureReason = event.getObject().getClass().getSimpleName() + " failed to start";
   }
}
