/*
 * Registers a fixed set of metric rollup aggregations and matching repeating schedules with an
 * aggregator service and a scheduler service, and keeps the schedules' active flags in line with a
 * metrics-enabled configuration property. After init, a one-shot task queued five minutes out
 * takes a ZooKeeper mutex, creates whichever aggregations and schedules are absent, adds a weekly
 * delete of old metric documents, then reconciles active flags. Hourly rollups write fields that
 * the daily rollups read back over an older window. Later property changes arrive through
 * configurationChanged and set the active flag of the schedules listed under this registrar.
 */
package com.ixsadex.apollo.component;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.aggregation.AggregationType;
import com.ixsadex.apollo.aggregation.FunctionSpec;
import com.ixsadex.apollo.client.resources.SchedulerClientResource;
import com.ixsadex.apollo.client.resources.SignalAggregatorClientResource;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.CallMethod;
import com.ixsadex.apollo.common.models.CallParams;
import com.ixsadex.apollo.common.models.Schedule;
import com.ixsadex.apollo.startup.WhenReady;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.apache.commons.configuration.event.ConfigurationEvent;
import org.apache.commons.configuration.event.ConfigurationListener;
import org.apache.curator.framework.recipes.locks.InterProcessSemaphoreMutex;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * This creates default schedules and aggregations.
 * It also has a configuration listener which enables/disables the schedules.
 */
@Singleton
@AutoBindSingleton
public class MetricSchedulesRegistrar implements ConfigurationListener {
  private static final Logger log = LoggerFactory.getLogger(MetricSchedulesRegistrar.class);
  /**
   * Resolves to "/locks/MetricSchedulesRegistrar", so every process running this class contends
   * for the same mutex path; renaming the class moves the lock.
   */
  private static final String LOCK_ZNODE = "/locks/" + MetricSchedulesRegistrar.class.getSimpleName();
  final ConfigurationComponent configurationComponent;
  final ClientComponent clientComponent;
  final ScheduledRunnableComponent scheduler;
  final CuratorComponent curatorComponent;
  /**
   * Stays null until init runs; changeSchedules dereferences it, so it must be set before any
   * configuration callback can fire.
   */
  private SchedulerClientResource schedulerClientResource;

  /**
   * Only stores collaborators; the remote service clients arrive later through init or are looked
   * up through clientComponent.
   */
  @Inject
  public MetricSchedulesRegistrar(
      ConfigurationComponent configurationComponent,
      ClientComponent clientComponent,
      CuratorComponent curatorComponent,
      ScheduledRunnableComponent scheduler) {
    this.configurationComponent = configurationComponent;
    this.clientComponent = clientComponent;
    this.scheduler = scheduler;
    this.curatorComponent = curatorComponent;
  }

  /**
   * Assigns the scheduler client before registering the property callback so that a change
   * arriving immediately finds it set, then starts registration, which itself looks up both
   * service clients through clientComponent.
   */
  @WhenReady // run this after another service is up and running
  public void init(SignalAggregatorClientResource aggregatorClientResource,
      SchedulerClientResource schedulerClientResource) {
    this.schedulerClientResource = schedulerClientResource;
    configurationComponent.setCallback("com.ixsadex.apollo.metrics.enabled", this);
    createDefaultAggregations(clientComponent);
  }

  /**
   * Reads every schedule listed under the "system" owner and this class's simple name, the same
   * two strings that getDeleteSchedule and createScheduleForAggregation pass to each Schedule they
   * build, and pushes back only those whose active flag differs from enable.
   */
  private void changeSchedules(boolean enable) {
    log.info("Metrics indexing will be " + (enable ? "enabled" : "disabled"));
    List<Schedule> schedules;
    try {
      // A REST failure here aborts the whole change; no schedule is touched.
      schedules = schedulerClientResource.getSchedules("system", this.getClass().getSimpleName());
    } catch (RESTError restError) {
      log.error("Unable to change metric indexing schedules!", restError);
      return;
    }
    // Nothing registered yet, for example before the delayed registration task has run, means
    // there is nothing to toggle.
    if (schedules == null || schedules.isEmpty()) return;
    List<Schedule> updated = new ArrayList<>();
    for (Schedule schedule : schedules) {
      // Filtering first avoids an update call for schedules already in the wanted state; with
      // three schedules where one is already active, enabling sends two updates.
      if (schedule.active != enable) {
        schedule.active = enable;
        updated.add(schedule);
      }
    }
    for (Schedule schedule : updated) {
      try {
        // Each update is attempted on its own, so one failure is logged and the remaining
        // schedules are still updated.
        schedulerClientResource.updateSchedule(schedule.id, schedule);
      } catch (RESTError restError) {
        log.error("Unable to change metric indexing schedule id=" + schedule.id, restError);
      }
    }
  }

  /**
   * Builds both aggregation tiers and their schedules now, but defers every remote write to a
   * one-shot task five minutes later that runs under a cross-process lock. If no aggregator client
   * is available it returns before building anything, so neither aggregations nor schedules are
   * registered in that case.
   */
  @VisibleForTesting
  protected void createDefaultAggregations(ClientComponent clientComponent) {
    Optional<SignalAggregatorClientResource> maybeAggregatorClientResource =
        clientComponent.getResourceClient(SignalAggregatorClientResource.class);

    if (!maybeAggregatorClientResource.isPresent()) {
      log.error("No aggregator service available in the cluster!");
      return;
    }
    // These three durations define the ages at which data moves between tiers: raw for one day,
    // hourly rollups up to one month, daily rollups up to thirteen months, after which the delete
    // schedule removes documents.
    String unaggregated = "1DAY";
    String hourly = "1MONTH";
    String daily = "13MONTHS";
    // With the values above this yields "[NOW-1MONTH TO NOW-1DAY]", so the newest day of raw
    // signals is left unaggregated.
    String hourlyRange = "[NOW-" + hourly + " TO NOW-" + unaggregated + "]"; // aggregate data aside from 1 day
    // Yields "[NOW-13MONTHS TO NOW-1MONTH]", which starts exactly where the hourly window ends, so
    // no age range is rolled up by both tiers.
    String dailyRange = "[NOW-" + daily + " TO NOW-" + hourly + "]"; // aggregate data aside from 13 months and 1 month
    // Params shared between all aggregations
    Map<String, Object> paramMap = new HashMap<>();
    // Read once here and baked into every aggregation's output collection and hence into each
    // schedule's job URI.
    String collectionName = getMetricCollectionName();
    String pipelineName = "default";

    final List<AggregationType> hourlyAggregations = buildHourlyAggregations(hourlyRange, paramMap, collectionName, pipelineName);
    final List<AggregationType> dailyAggregations = buildDailyAggregations(dailyRange, paramMap, collectionName, pipelineName);

    // Daily aggregations get a "DAY" repeat unit and hourly ones "HOUR"; the schedule id equals
    // the aggregation id, which is how existing schedules are later matched.
    final List<Schedule> dailySchedules = buildSchedules(dailyAggregations, "DAY");
    final List<Schedule> hourlySchedules = buildSchedules(hourlyAggregations, "HOUR");

    final Optional<SchedulerClientResource> schedulerClientResource =
        clientComponent.getResourceClient(SchedulerClientResource.class);

    // The task is keyed by this class's fully qualified name plus a suffix and runs once after
    // five minutes.
    scheduler.scheduleOnce(MetricSchedulesRegistrar.this.getClass().getName() +
            ".schedule.aggregations",
        new Runnable() {

          @Override
          public void run() {
            InterProcessSemaphoreMutex lock =
                new InterProcessSemaphoreMutex(curatorComponent.get(), LOCK_ZNODE);
            try {
              // If acquisition throws, a warning is logged and the registration steps below still
              // run.
              lock.acquire();
            } catch (Exception e) {
              log.warn("Could not acquire Zk lock", e);
            }
            try {
              log.info("### Registering aggregation and schedules from " + this);
              // Aggregations are saved before the schedules that trigger them, so a schedule never
              // points at a job the aggregator has not been asked to create.
              saveAggregationsIfNecessary(maybeAggregatorClientResource.get(), hourlyAggregations);
              saveAggregationsIfNecessary(maybeAggregatorClientResource.get(), dailyAggregations);
              saveSchedulesIfNecessary(schedulerClientResource.get(), hourlySchedules);
              saveSchedulesIfNecessary(schedulerClientResource.get(), dailySchedules);
              // getDeleteSchedule is evaluated inside the task, so its collection name is read at
              // run time, whereas the aggregations captured the name when this method ran.
              saveSchedulesIfNecessary(schedulerClientResource.get(), Collections.singletonList(getDeleteSchedule(daily)));
              // Runs after all saves so that every schedule under this registrar's owner and
              // group, including any not built in this run, ends in the state the configuration
              // currently asks for.
              changeSchedules(configurationComponent.metricsIndexingEnabled());
            } finally {
              try {
                // Release is in a finally block so the mutex path is freed even when a save step
                // throws.
                lock.release();
              } catch (Exception e) {
                log.warn("Could not release Zk lock", e);
              }
            }
          }
        }, 5, TimeUnit.MINUTES);
  }

  /**
   * Each daily aggregation reads the fields written by the hourly aggregation of the same signal
   * type rather than raw signal fields, so an output name changed in buildHourlyAggregations must
   * change here too. All five delete their source documents after rolling up.
   */
  private List<AggregationType> buildDailyAggregations(String dailyRange, Map<String, Object> paramMap,
                                                       String collectionName, String pipelineName) {
    // Gauges are filtered to documents that have value_d, matching the hourly gauge query; the
    // other types select everything.
    AggregationType dailyRollupGauges = AggregationType.builder()
        .setId("dailyMetricsRollup-gauges")
        .setGroupingFields(Arrays.asList("name_s", "server_s"))
        .setSignalTypes(Arrays.asList("gauge"))
        .setSelectQuery("value_d:*")
        .setTimeRange(dailyRange)
        .setOutputPipeline(pipelineName)
        .setOutputCollection(collectionName)
        .setSourceRemove(true)
        .setSourceCatchup(false)
        .setOutputRollup(false)
        .setAggregates(Arrays.asList(
                new FunctionSpec("max", Arrays.asList("max_d"), "max_d", null),
                new FunctionSpec("min", Arrays.asList("min_d"), "min_d", null),
                new FunctionSpec("expr", Arrays.asList("mean_d", "count_d", "sum_d"), "mean_d", Collections.singletonMap("expr", "sum_d / count_d")),
                new FunctionSpec("sum", Arrays.asList("count_d"), "count_d", null),
                new FunctionSpec("sum", Arrays.asList("sum_d"), "sum_d", null)
        ))
        .setParams(paramMap)
        .build();

    // Unlike the other daily types, the counter rollup also sets the rollup pipeline, rollup
    // aggregator and aggregator to null explicitly.
    AggregationType dailyRollupCounters = AggregationType.builder()
        .setId("dailyMetricsRollup-counters")
        .setGroupingFields(Arrays.asList("name_s", "server_s"))
        .setSignalTypes(Arrays.asList("counter"))
        .setSelectQuery("*:*")
        .setTimeRange(dailyRange)
        .setOutputPipeline(pipelineName)
        .setOutputCollection(collectionName)
        .setRollupPipeline(null)
        .setRollupAggregator(null)
        .setAggregator(null)
        .setSourceRemove(true)
        .setSourceCatchup(false)
        .setOutputRollup(false)
        .setAggregates(Arrays.asList(
                new FunctionSpec("max", Arrays.asList("max_d"), "max_d", null),
                new FunctionSpec("min", Arrays.asList("min_d"), "min_d", null),
                new FunctionSpec("max", Arrays.asList("count_l"), "count_l", null),
                new FunctionSpec("sum", Arrays.asList("count_increment_l"), "count_increment_l", null)
        ))
        .setParams(paramMap)
        .build();

    AggregationType dailyRollupMeters =  AggregationType.builder()
        .setId("dailyMetricsRollup-meters")
        .setGroupingFields(Arrays.asList("name_s", "server_s"))
        .setSignalTypes(Arrays.asList("meter"))
        .setSelectQuery("*:*")
        .setTimeRange(dailyRange)
        .setOutputPipeline(pipelineName)
        .setOutputCollection(collectionName)
        .setSourceRemove(true)
        .setSourceCatchup(false)
        .setOutputRollup(false)
        .setAggregates(Arrays.asList(
                new FunctionSpec("max", Arrays.asList("max_d"), "max_d", null),
                new FunctionSpec("min", Arrays.asList("min_d"), "min_d", null),
                new FunctionSpec("max", Arrays.asList("count_l"), "count_l", null),
                new FunctionSpec("sum", Arrays.asList("count_increment_l"), "count_increment_l", null),
                new FunctionSpec("mean", Arrays.asList("mean_mean_rate_d"), "mean_mean_rate_d", null)
        ))
        .setParams(paramMap)
        .build();

    AggregationType dailyRollupTimer = AggregationType.builder()
        .setId("dailyMetricsRollup-timers")
        .setGroupingFields(Arrays.asList("name_s", "server_s"))
        .setSignalTypes(Arrays.asList("timer"))
        .setSelectQuery("*:*")
        .setTimeRange(dailyRange)
        .setOutputPipeline(pipelineName)
        .setOutputCollection(collectionName)
        .setSourceRemove(true)
        .setSourceCatchup(false)
        .setOutputRollup(false)
        .setAggregates(Arrays.asList(
                new FunctionSpec("max", Arrays.asList("max_d"), "max_d", null),
                new FunctionSpec("min", Arrays.asList("min_d"), "min_d", null),
                new FunctionSpec("max", Arrays.asList("count_l"), "count_l", null),
                new FunctionSpec("sum", Arrays.asList("count_increment_l"), "count_increment_l", null),
                new FunctionSpec("mean", Arrays.asList("p50_d"), "p50_d", null),
                new FunctionSpec("mean", Arrays.asList("p75_d"), "p75_d", null),
                new FunctionSpec("mean", Arrays.asList("p98_d"), "p98_d", null),
                new FunctionSpec("mean", Arrays.asList("p99_d"), "p99_d", null),
                new FunctionSpec("mean", Arrays.asList("p999_d"), "p999_d", null),
                new FunctionSpec("mean", Arrays.asList("mean_mean_rate_d"), "mean_mean_rate_d", null),
                new FunctionSpec("mean", Arrays.asList("mean_mean_duration_d"), "mean_mean_duration_d", null),
                new FunctionSpec("quantiles", Arrays.asList("quantiles_ds"), "quantiles_ds", Collections.singletonMap("multiValued", true)),
                new FunctionSpec("quantiles", Arrays.asList("quantiles_ls"), "quantiles_ls", Collections.singletonMap("multiValued", true))

        ))
        .setParams(paramMap)
        .build();

    AggregationType dailyRollupHistogram = AggregationType.builder()
        .setId("dailyMetricsRollup-histograms")
        .setGroupingFields(Arrays.asList("name_s", "server_s"))
        .setSignalTypes(Arrays.asList("histogram"))
        .setSelectQuery("*:*")
        .setTimeRange(dailyRange)
        .setOutputPipeline(pipelineName)
        .setOutputCollection(collectionName)
        .setSourceRemove(true)
        .setSourceCatchup(false)
        .setOutputRollup(false)
        .setAggregates(Arrays.asList(
                new FunctionSpec("max", Arrays.asList("max_d"), "max_d", null),
                new FunctionSpec("min", Arrays.asList("min_d"), "min_d", null),
                new FunctionSpec("max", Arrays.asList("count_l"), "count_l", null),
                new FunctionSpec("sum", Arrays.asList("count_increment_l"), "count_increment_l", null),
                new FunctionSpec("mean", Arrays.asList("p50_d"), "p50_d", null),
                new FunctionSpec("mean", Arrays.asList("p75_d"), "p75_d", null),
                new FunctionSpec("mean", Arrays.asList("p98_d"), "p98_d", null),
                new FunctionSpec("mean", Arrays.asList("p99_d"), "p99_d", null),
                new FunctionSpec("mean", Arrays.asList("p999_d"), "p999_d", null),
                new FunctionSpec("mean", Arrays.asList("mean_mean_rate_d"), "mean_mean_rate_d", null),
                new FunctionSpec("mean", Arrays.asList("mean_mean_duration_d"), "mean_mean_duration_d", null),
                new FunctionSpec("quantiles", Arrays.asList("quantiles_ds"), "quantiles_ds", Collections.singletonMap("multiValued", true)),
                new FunctionSpec("quantiles", Arrays.asList("quantiles_ls"), "quantiles_ls", Collections.singletonMap("multiValued", true)),
                new FunctionSpec("mean", Arrays.asList("mean_mean_d"), "mean_mean_d", null)
        ))
        .setParams(paramMap)
        .build();

    // Five aggregations, one per signal type, in the order counters, gauges, histograms, meters,
    // timers; registration follows this order.
    return Arrays.asList(dailyRollupCounters, dailyRollupGauges, dailyRollupHistogram, dailyRollupMeters, dailyRollupTimer);
  }

  /**
   * Builds the first tier, which reads raw signal fields and writes the renamed fields that
   * buildDailyAggregations consumes, deleting raw documents once they are rolled up.
   */
  private List<AggregationType> buildHourlyAggregations(String hourlyRange, Map<String, Object> paramMap,
                                            String collectionName, String pipelineName) {
    AggregationType hourlyRollupGauges = AggregationType.builder()
        .setId("hourlyMetricsRollup-gauges")
        .setGroupingFields(Arrays.asList("name_s", "server_s"))
        .setSignalTypes(Arrays.asList("gauge"))
        .setSelectQuery("value_d:*")
        .setTimeRange(hourlyRange)
        .setOutputPipeline(pipelineName)
        .setOutputCollection(collectionName)
        .setSourceRemove(true)
        .setSourceCatchup(false)
        .setOutputRollup(false)
        .setAggregates(Arrays.asList(
            new FunctionSpec("max", Arrays.asList("value_d"), "max_d", null),
            new FunctionSpec("min", Arrays.asList("value_d"), "min_d", null),
            new FunctionSpec("mean", Arrays.asList("value_d"), "mean_d", null),
            new FunctionSpec("count", Arrays.asList("value_d"), "count_d", null),
            new FunctionSpec("sum", Arrays.asList("value_d"), "sum_d", null)
        ))
        .setParams(paramMap)
        .build();

    AggregationType hourlyRollupCounters = AggregationType.builder()
        .setId("hourlyMetricsRollup-counters")
        .setGroupingFields(Arrays.asList("name_s", "server_s"))
        .setSignalTypes(Arrays.asList("counter"))
        .setSelectQuery("*:*")
        .setTimeRange(hourlyRange)
        .setOutputPipeline(pipelineName)
        .setOutputCollection(collectionName)
        .setSourceRemove(true)
        .setSourceCatchup(false)
        .setOutputRollup(false)
        .setAggregates(Arrays.asList(
            new FunctionSpec("max", Arrays.asList("count_l"), "max_d", null),
            new FunctionSpec("min", Arrays.asList("count_l"), "min_d", null),
            new FunctionSpec("sum", Arrays.asList("count_increment_l"), "count_increment_l", null),
            new FunctionSpec("max", Arrays.asList("count_l"), "count_l", null)
        ))
        .setParams(paramMap)
        .build();

    AggregationType hourlyRollupMeter = AggregationType.builder()
        .setId("hourlyMetricsRollup-meters")
        .setGroupingFields(Arrays.asList("name_s", "server_s"))
        .setSignalTypes(Arrays.asList("meter"))
        .setSelectQuery("*:*")
        .setTimeRange(hourlyRange)
        .setOutputPipeline(pipelineName)
        .setOutputCollection(collectionName)
        .setSourceRemove(true)
        .setSourceCatchup(false)
        .setOutputRollup(false)
        .setAggregates(Arrays.asList(
            new FunctionSpec("max", Arrays.asList("count_l"), "max_d", null),
            new FunctionSpec("min", Arrays.asList("count_l"), "min_d", null),
            new FunctionSpec("max", Arrays.asList("count_l"), "count_l", null),
            new FunctionSpec("sum", Arrays.asList("count_increment_l"), "count_increment_l", null),
            new FunctionSpec("mean", Arrays.asList("mean_rate_d"), "mean_mean_rate_d", null)
        ))
        .setParams(paramMap)
        .build();

    AggregationType hourlyRollupTimer = AggregationType.builder()
        .setId("hourlyMetricsRollup-timers")
        .setGroupingFields(Arrays.asList("name_s", "server_s"))
        .setSignalTypes(Arrays.asList("timer"))
        .setSelectQuery("*:*")
        .setTimeRange(hourlyRange)
        .setOutputPipeline(pipelineName)
        .setOutputCollection(collectionName)
        .setSourceRemove(true)
        .setSourceCatchup(false)
        .setOutputRollup(false)
        .setAggregates(Arrays.asList(
            new FunctionSpec("max", Arrays.asList("max_d"), "max_d", null),
            new FunctionSpec("min", Arrays.asList("min_d"), "min_d", null),
            new FunctionSpec("max", Arrays.asList("count_l"), "count_l", null),
            new FunctionSpec("sum", Arrays.asList("count_increment_l"), "count_increment_l", null),
            new FunctionSpec("mean", Arrays.asList("mean_rate_d"), "mean_mean_rate_d", null),
            new FunctionSpec("mean", Arrays.asList("mean_d"), "mean_mean_duration_d", null),
            new FunctionSpec("mean", Arrays.asList("p50_d"), "p50_d", null),
            new FunctionSpec("mean", Arrays.asList("p75_d"), "p75_d", null),
            new FunctionSpec("mean", Arrays.asList("p98_d"), "p98_d", null),
            new FunctionSpec("mean", Arrays.asList("p99_d"), "p99_d", null),
            new FunctionSpec("mean", Arrays.asList("p999_d"), "p999_d", null),
            new FunctionSpec("quantiles", Arrays.asList("values_ds"), "quantiles_ds", Collections.singletonMap("multiValued", true)),
            new FunctionSpec("quantiles", Arrays.asList("values_ls"), "quantiles_ls", Collections.singletonMap("multiValued", true)),
            new FunctionSpec("histogram", Arrays.asList("values_ds"), "histogram_ds", null),
            new FunctionSpec("histogram", Arrays.asList("values_ls"), "histogram_ls", null)
        ))
        .setParams(paramMap)
        .build();

    AggregationType hourlyRollupHistogram = AggregationType.builder()
        .setId("hourlyMetricsRollup-histograms")
        .setGroupingFields(Arrays.asList("name_s", "server_s"))
        .setSignalTypes(Arrays.asList("histogram"))
        .setSelectQuery("*:*")
        .setTimeRange(hourlyRange)
        .setOutputPipeline(pipelineName)
        .setOutputCollection(collectionName)
        .setSourceRemove(true)
        .setSourceCatchup(false)
        .setOutputRollup(false)
        .setAggregates(Arrays.asList(
            new FunctionSpec("max", Arrays.asList("max_d"), "max_d", null),
            new FunctionSpec("min", Arrays.asList("min_d"), "min_d", null),
            new FunctionSpec("mean", Arrays.asList("mean_d"), "mean_mean_d", null),
            new FunctionSpec("mean", Arrays.asList("p50_d"), "p50_d", null),
            new FunctionSpec("mean", Arrays.asList("p75_d"), "p75_d", null),
            new FunctionSpec("mean", Arrays.asList("p98_d"), "p98_d", null),
            new FunctionSpec("mean", Arrays.asList("p99_d"), "p99_d", null),
            new FunctionSpec("mean", Arrays.asList("p999_d"), "p999_d", null),
            new FunctionSpec("max", Arrays.asList("count_l"), "count_l", null),
            new FunctionSpec("sum", Arrays.asList("count_increment_l"), "count_increment_l", null),
            new FunctionSpec("quantiles", Arrays.asList("values_ds"), "quantiles_ds", Collections.singletonMap("multiValued", true)),
            new FunctionSpec("quantiles", Arrays.asList("values_ls"), "quantiles_ls", Collections.singletonMap("multiValued", true)),
            new FunctionSpec("histogram", Arrays.asList("values_ds"), "histogram_ds", null),
            new FunctionSpec("histogram", Arrays.asList("values_ls"), "histogram_ls", null)
        ))
        .setParams(paramMap)
        .build();

    return Arrays.asList(hourlyRollupCounters,hourlyRollupGauges, hourlyRollupHistogram, hourlyRollupMeter, hourlyRollupTimer);
  }

  /**
   * Guava's Lists.transform returns a lazy view, so createScheduleForAggregation runs on every
   * iteration and each pass yields new Schedule objects with fresh dates, not one cached list.
   */
  private List<Schedule> buildSchedules(List<AggregationType> aggregations, final String repeatUnit) {
    return Lists.transform(aggregations, new Function<AggregationType, Schedule>() {
      @Nullable
      @Override
      public Schedule apply(@Nullable AggregationType input) {
        return createScheduleForAggregation(input, repeatUnit);
      }
    });

  }

  /**
   * Synchronized on this instance so saves from one JVM do not interleave; the ZooKeeper mutex
   * covers other processes. The enabled flag is read once so all schedules in the batch get the
   * same value.
   */
  private synchronized void saveSchedulesIfNecessary(SchedulerClientResource schedulerClientResource, List<Schedule> schedules) {
    final boolean enabled = configurationComponent.metricsIndexingEnabled();
    for (Schedule schedule : schedules) {
      createOrUpdateScheduleIfNecessary(schedulerClientResource, schedule, enabled);
    }
  }

  /**
   * Adds the schedule if no stored schedule has the same id, otherwise only reconciles the stored
   * schedule's active flag and leaves its other fields as they are.
   */
  private void createOrUpdateScheduleIfNecessary(SchedulerClientResource schedulerClientResource, Schedule schedule, boolean enabled) {
    Schedule s = null;

    try {
      // Fetches the full schedule list, unfiltered, once per schedule being saved, so five
      // schedules mean five list calls.
      final List<Schedule> items = schedulerClientResource.getSchedules(null, null);
      for (Schedule item : items) {
        if (item.id.equals(schedule.id)) {
          s = item;
          break;
        }
      }
    } catch (RESTError restError) {
      // A listing failure leaves s null, so the code falls through to an add attempt.
      log.info("Error getting schedule: ", restError);
    }

    if (s == null) {
      log.info("## - registering schedule " + schedule.id + ", active=" + enabled);
      // Overrides the true passed to the Schedule constructor so a new schedule starts in the
      // state the configuration currently asks for.
      schedule.active = enabled;
      try {
        schedulerClientResource.addSchedule(schedule);
      } catch (RESTError restError) {
        // An add that fails, for example because another node registered the same id first, is
        // logged at info level and not retried.
        log.info("Error creating schedule. This is likely a version conflict: ", restError);
      }
    } else {
      // The stored copy, not the freshly built one, is sent back, preserving whatever the
      // scheduler already holds besides the flag.
      if (s.active != enabled) {
        s.active = enabled;
        try {
          schedulerClientResource.updateSchedule(s.id, s);
          log.info("## - already registered schedule " + schedule.id + ", updated flag active=" + enabled);
        } catch (RESTError restError) {
          log.warn("Could not update schedule 'active' flag, schedule=" + s, restError);
        }
      } else {
        log.info("## - already registered schedule " + schedule.id);
      }
    }
  }

  private Schedule getDeleteSchedule(final String daily) {
    return new Schedule(
        "delete-old-metrics",
        "system",
        this.getClass().getSimpleName(),
        new Date(),
        new Date(),
        null,
        "WEEK",
        1,
        true,
        new CallParams("solr://" + getMetricCollectionName() + "/update",
            CallMethod.GET,
            Collections.<String, Object>singletonMap("stream.body", "<delete><query>timestamp_tdt:[* TO NOW-" + daily + "]</query></delete>"),
            null,
            null));
  }

  private Schedule createScheduleForAggregation(AggregationType agg, String repeatUnit) {
    CallParams callParams = new CallParams();
    callParams.method = CallMethod.POST;
    callParams.uri = "service://aggregator/jobs/" + agg.outputCollection + "/" + agg.id;
    return new Schedule(agg.id, "system", this.getClass().getSimpleName(), new Date(), new Date(), null, repeatUnit, 1, true, callParams);
  }

  /**
   * Synchronized for the same reason as saveSchedulesIfNecessary; each aggregation is checked and
   * created independently, so one failure does not stop the rest.
   */
  private synchronized void saveAggregationsIfNecessary(SignalAggregatorClientResource aggregatorClientResource, Collection<AggregationType> aggregation) {
    for (AggregationType aggregationType : aggregation) {
      createAggregationIfNecessary(aggregatorClientResource, aggregationType);
    }
  }

  /**
   * Creates the aggregation only when its id is absent from the aggregator's listing; the listing
   * is fetched again for each aggregation.
   */
  private void createAggregationIfNecessary(SignalAggregatorClientResource aggregatorClientResource, AggregationType aggregation) {
    List<String> aggregations = null;
    try {
      aggregations = aggregatorClientResource.listAggregations();
    } catch (RESTError restError) {
      // When the listing cannot be read, creation is attempted blindly and any conflict is left to
      // postAggregation's error handling.
      log.debug("Error while listing current aggregations. Attempting to create a new one anyway.");
      postAggregation(aggregatorClientResource, aggregation);
      return;
    }
    if (!aggregations.contains(aggregation.id)) {
      postAggregation(aggregatorClientResource, aggregation);
    } else {
      log.info("## - already registered " + aggregation.id);
    }
  }

  /**
   * A failed post is logged and swallowed so registration carries on with the remaining
   * aggregations.
   */
  private void postAggregation(SignalAggregatorClientResource aggregatorClientResource, AggregationType aggregation) {
    try {
      aggregatorClientResource.postAggregation(aggregation);
    } catch (RESTError error) {
      log.error("Error while creating aggregation " + aggregation.id +
          ". If there were multiple servers starting up " +
          "simultaneously, this could be a harmless contention: ", error);
    }
  }

  /**
   * Falls back to "system_metrics" when the property is unset; the same name is used as the rollup
   * output collection and in the delete job URI.
   */
  public String getMetricCollectionName() {
    return configurationComponent.getString("com.ixsadex.apollo.metrics.collectionName", "system_metrics");
  }

  /**
   * Commons Configuration fires each change twice, before and after the update; only the
   * after-event with a non-null value is acted on.
   */
  @Override
  public void configurationChanged(ConfigurationEvent event) {
    if (!event.isBeforeUpdate() && event.getPropertyValue() != null) {
      // Parses the value's string form, so "true" in any letter case enables and anything else,
      // such as "yes" or "1", disables.
      boolean enable = Boolean.parseBoolean(String.valueOf(event.getPropertyValue()));
      log.info("Metrics schedules enabled = " + enable);
      changeSchedules(enable);
    }
  }
}
