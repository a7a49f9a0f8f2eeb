/*
 * Periodically turns every metric in the injected registry into one search document and indexes
 * the batch through a configurable index pipeline into a metrics collection, creating that
 * collection when it cannot be found. The inherited no-argument report() gathers the registry's
 * metrics and hands them to the five-map report, which adds a server-type tag; the host and port
 * then come from configuration before documents are built and sent. Two configuration listeners
 * cancel and reschedule the recurring job when the poll period or the enabled flag changes. Counts
 * seen in earlier runs are kept in lastCount, so increments carry across runs.
 */
package com.ixsadex.apollo.component;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Counting;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metered;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.ScheduledReporter;
import com.codahale.metrics.Snapshot;
import com.codahale.metrics.Timer;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.client.resources.CollectionClientResource;
import com.ixsadex.apollo.client.resources.IndexPipelineClientResource;
import com.ixsadex.apollo.client.resources.SchedulerClientResource;
import com.ixsadex.apollo.client.resources.SignalAggregatorClientResource;
import com.ixsadex.apollo.common.CloseableRegistry;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.PipelineErrors;
import com.ixsadex.apollo.startup.WhenReady;
import com.netflix.config.DynamicStringProperty;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.PreDestroy;

import org.apache.commons.configuration.event.ConfigurationEvent;
import org.apache.commons.configuration.event.ConfigurationListener;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@AutoBindSingleton
@Singleton
public class MetricLoggingComponent extends ScheduledReporter {

    /**
     * Assigned in the constructor from the runtime class, so a subclass logs under its own name.
     */
    protected Logger log;

    public static final String DEFAULT_METRIC_COLLECTION_NAME = "system_metrics";
    public static final String DEFAULT_METRIC_CLUSTER_NAME = "default";

    private static final String METRIC_POLL_KEY = "com.ixsadex.apollo.metrics.poll.seconds";
    private static final String METRIC_PIPELINE_NAME = "com.ixsadex.apollo.metrics.pipeline";

    public static final String DEFAULT_PIPELINE_ID = DEFAULT_METRIC_COLLECTION_NAME + ".pipeline";

    public static final String TASK_NAME = "metric-writer";

    /**
     * Read again on every report through getPipelineId, so a changed pipeline name applies from
     * the next run on.
     */
    final DynamicStringProperty pipelineName;

    final ConfigurationComponent configurationComponent;
    final CollectionManager collectionManager;
    final MetricRegistry metricRegistry;
    final ClientComponent clientComponent;

    protected final ScheduledRunnableComponent scheduler;
    /**
     * Future of the job currently scheduled; null before the first start or when a non-positive
     * period was given.
     */
    ScheduledFuture<?> recorder;
    /**
     * Seeded from configuration and overwritten by the enabled-flag listener; the poll-period
     * listener reschedules only while it is true.
     */
    boolean recorderEnabled;
    /**
     * Guards the registration in start so the shutdown hook is added once, however many times the
     * job is rescheduled.
     */
    private final AtomicBoolean closeableRegistered = new AtomicBoolean(false);

    final CollectionComponent collectionComponent;
    final CuratorComponent curatorComponent;

    /**
     * Metric name to the count seen at the previous report; newDocument uses it to derive
     * count_increment_l and to drop metrics that stay at zero.
     */
    ConcurrentMap<String, Long> lastCount = new ConcurrentHashMap<>();

    // we only need one for this component even though more than one may use this
    protected static final Lock createCollectionLock = new ReentrantLock();

    /**
     * Builds the reporter without scheduling anything; reporting begins in init or in a
     * configuration callback.
     */
    @Inject
    public MetricLoggingComponent(ConfigurationComponent configurationComponent,
                                  final CollectionManager collectionManager,
                                  final MetricRegistry metricRegistry,
                                  final CollectionComponent collectionComponent,
                                  final ClientComponent clientComponent,
                                  final CuratorComponent curatorComponent,
                                  final ScheduledRunnableComponent scheduler) {
        // Rates are reported per second and durations in milliseconds; convertDuration turns a
        // 1,500,000 ns snapshot value into 1.5.
        super(metricRegistry, "solr", MetricFilter.ALL, TimeUnit.SECONDS, TimeUnit.MILLISECONDS);

        this.configurationComponent = configurationComponent;
        this.collectionManager = collectionManager;
        this.metricRegistry = metricRegistry;
        this.collectionComponent = collectionComponent;
        this.curatorComponent = curatorComponent;
        this.pipelineName = new DynamicStringProperty(METRIC_PIPELINE_NAME, DEFAULT_PIPELINE_ID);

        this.clientComponent = clientComponent;

        this.scheduler = scheduler;

        // Only the starting value; the enabled listener keeps this current afterwards.
        this.recorderEnabled = configurationComponent.metricsIndexingEnabled();

        this.log = LoggerFactory.getLogger(this.getClass());
    }

    @WhenReady
    public void init(CollectionClientResource collectionClientResource, SignalAggregatorClientResource aggregatorClientResource,
                     IndexPipelineClientResource indexPipelineClientResource, SchedulerClientResource schedulerClientResource, SearchClusterComponent.DefaultSolrClient solrClient) {

        // Read once for the first schedule; the listeners pick up later values themselves.
        final int metricPollSeconds = getMetricPollSeconds();

        // this will handle changes to the poll seconds or enabling / disabling the feature
        configurationComponent.setCallback(METRIC_POLL_KEY, new ConfigurationListener() {
            // Reacts only after a change with a non-null value; the new value is parsed with
            // Long.valueOf, so a non-numeric value throws here.
            public void configurationChanged(ConfigurationEvent event) {
                // Check whether this is a pre- or post-update event
                if (event.isBeforeUpdate() || event.getPropertyValue() == null) {
                    // We are only interested in change events after they have happened
                    return;
                }

                log.info("Polling period changed; rescheduling polling thread for " + event.getPropertyValue() + " seconds");
                // Cancelling without interruption lets a report already in progress finish.
                if (recorder != null)
                    recorder.cancel(false);

                // When metrics are disabled the old job is only cancelled and nothing is
                // rescheduled.
                if (recorderEnabled)
                    start(Long.valueOf(event.getPropertyValue().toString()), TimeUnit.SECONDS);
            }
        });

        configurationComponent.setCallback("com.ixsadex.apollo.metrics.enabled", new ConfigurationListener() {
            public void configurationChanged(ConfigurationEvent event) {
                // Check whether this is a pre- or post-update event
                if (event.isBeforeUpdate() || event.getPropertyValue() == null) {
                    // We are only interested in change events after they have happened
                    return;
                }

                log.info("Metrics indexing enabled = " + event.getPropertyValue());
                // Any value other than a case-insensitive "true" disables metrics indexing.
                recorderEnabled = Boolean.parseBoolean(event.getPropertyValue().toString());
                if (recorder != null)
                    recorder.cancel(false);

                if (recorderEnabled)
                    start(getMetricPollSeconds(), TimeUnit.SECONDS);
            }
        });

        // this is what gets executed when we're ready to start writing metrics
        if (recorderEnabled) {

            // First report runs 150 seconds after readiness, then every metricPollSeconds; with
            // the default of 300 the second run comes at 450 seconds.
            start(150, metricPollSeconds, TimeUnit.SECONDS);
        } // else it will be started if/when the callback executes and enables it
    }

    /**
     * Falls back to 300 seconds when the key is not set.
     */
    private int getMetricPollSeconds() {
        return configurationComponent.getInt(METRIC_POLL_KEY, 300);
    }

    @PreDestroy
    public void shutdown() throws IOException {
        // Unlike the listeners, this interrupts a report that is still running.
        if (recorder != null)
            recorder.cancel(true);
    }

    /**
     * The first run waits one full period.
     */
    public void start(long period, TimeUnit unit) {
        start(period, period, unit);
    }

    /**
     * Replaces recorder without cancelling the previous future, so callers cancel the old one
     * first, as both listeners do.
     */
    public void start(long initialDelay, long period, TimeUnit unit) {
        this.recorder = scheduleMetricRecorder(initialDelay, period, unit);

        // register this once so that when the registry shuts down, this gets stopped
        if (closeableRegistered.compareAndSet(false, true)) {
            // The hook cancels whichever recorder is current when the registry closes, not the one
            // scheduled at registration time.
            CloseableRegistry.register(new Closeable() {
                public void close() throws IOException {
                    if (recorder != null)
                        recorder.cancel(true);
                }
            });
        }
    }

    /**
     * Schedules the metric recorder as a recurring job.
     */
    private ScheduledFuture<?> scheduleMetricRecorder(long initialDelay, long period, TimeUnit unit) {
        // A zero or negative period schedules nothing and leaves recorder null, so a poll setting
        // of 0 stops reporting.
        if (period > 0) {
            final Runnable sendMetrics = new Runnable() {
                public void run() {
                    // Catching Throwable means a failure in one run is logged here rather than
                    // propagated to the scheduler.
                    try {
                        // The inherited report() gathers the registry's metrics that pass the
                        // filter and calls the five-map report below.
                        report();
                    } catch (Throwable t) {
                        log.error("Error while storing metrics: ", t);
                    }
                }
            };

            return scheduler.scheduleAtFixedRate(TASK_NAME, sendMetrics, initialDelay, period, unit);
        }
        return null;
    }

    /**
     * Read on every report, so a renamed collection is used, and created if needed, from the next
     * run.
     */
    public String getMetricCollectionName() {
        return configurationComponent.getString("com.ixsadex.apollo.metrics.collectionName", DEFAULT_METRIC_COLLECTION_NAME);
    }

    public String getMetricSearchClusterName() {
        return configurationComponent.getString("com.ixsadex.apollo.metrics.clusterName", DEFAULT_METRIC_CLUSTER_NAME);
    }

    /**
     * Called periodically by the polling thread. Subclasses can override to customize how the data are processed
     */
    @SuppressWarnings("rawtypes")
    public void report(SortedMap<String, Gauge> gauges,
                       SortedMap<String, Counter> counters,
                       SortedMap<String, Histogram> histograms,
                       SortedMap<String, Meter> meters,
                       SortedMap<String, Timer> timers) {
        // Every document produced by the scheduled path carries server_type_s.
        Map<String, Object> extraProperties = new HashMap<>();
        extraProperties.put("server_type_s", "fusion");
        report(gauges, counters, histograms, meters, timers, extraProperties);
    }

    /**
     * Converts the measures into docs to send to Solr.
     */
    public void report(SortedMap<String, Gauge> gauges,
                       SortedMap<String, Counter> counters,
                       SortedMap<String, Histogram> histograms,
                       SortedMap<String, Meter> meters,
                       SortedMap<String, Timer> timers,
                       Map<String, Object> extraProperties) {
        // Host and port from configuration become the server_s field of each document.
        report(configurationComponent.getAppHostname(), configurationComponent.getAppPort(),
                gauges, counters, histograms, meters, timers, extraProperties);
    }

    /**
     * The lock is static, so lookups and creations are serialised across every instance in the
     * process, not just this one.
     */
    protected Optional<Collection> getOrCreateCollection(String collectionName, String searchClusterName) {
        createCollectionLock.lock();
        try {
            Optional<Collection> coll = Optional.absent();
            try {
                // A lookup failure is only logged and leaves the result absent, which leads to a
                // creation attempt.
                coll = collectionComponent.getCollection(collectionName);
            } catch (IOException e) {
                log.error("Error while trying to verify collection '" + collectionName + "'");
            }

            if (!coll.isPresent()) {
                try {
                    createCollection(collectionName, searchClusterName);
                } catch (RESTError restError) {
                    log.error("Error while creating metrics collection '" + collectionName + "'. Not storing metrics: ", restError);
                }
            }
            // Returns the lookup result, not the created collection; on the first run with no
            // collection the collection is created, absent is returned, and nothing is indexed
            // until the next poll.
            return coll;
        } finally {
            createCollectionLock.unlock();
        }
    }

    /**
     * Converts the measures into docs to send to Solr.
     */
    public void report(String host, int port,
                       SortedMap<String, Gauge> gauges,
                       SortedMap<String, Counter> counters,
                       SortedMap<String, Histogram> histograms,
                       SortedMap<String, Meter> meters,
                       SortedMap<String, Timer> timers,
                       Map<String, Object> extraProperties) {

        String collectionName = getMetricCollectionName();
        String searchClusterName = getMetricSearchClusterName();

        // No collection means this run is skipped entirely.
        Optional<Collection> coll = getOrCreateCollection(collectionName, searchClusterName);
        if (!coll.isPresent())
            return;

        // A cluster mismatch is only warned about; indexing still goes into the existing
        // collection.
        if (coll.get().searchClusterId != null && searchClusterName != null && !coll.get().searchClusterId.equals(searchClusterName)) {
            log.warn("Metrics collection '" + collectionName + "' is supposed to be on search cluster '" +
                    searchClusterName + "' but it is on '" + coll.get().searchClusterId + "'. Collection moving is not yet " +
                    "implemented; delete the collection via the collection API and recreate.");
        }


        String pipelineId = this.getPipelineId();

        // Without an index pipeline client no documents are built and the run ends with a debug
        // message.
        Optional<IndexPipelineClientResource> maybeIndexPipeline = clientComponent.getResourceClient(IndexPipelineClientResource.class);
        if (maybeIndexPipeline.isPresent()) {
            // TODO: cache storing whether the pipeline exist
            try {
                // The fetched pipeline is discarded; the call only probes whether the pipeline
                // exists.
                maybeIndexPipeline.get().getPipeline(pipelineId);
            } catch (RESTError restError) {
                // Only the unknown-pipeline error stops the run; any other RESTError falls through
                // and indexing is still attempted.
                if (restError.getErrorMessage().equals(PipelineErrors.UnknownPipeline.message)) {
                    log.warn("Metrics pipeline '" + pipelineId + "' not available. Cannot index metrics.");
                    return;
                }
            }

            // Capacity is sized to the registry; the list may end up shorter because unchanged
            // counting metrics are skipped.
            List<PipelineDocument> docs = new ArrayList<PipelineDocument>(metricRegistry.getMetrics().size());
            // Documents are added in the order gauges, counters, histograms, meters, timers.
            createGaugeDocuments(host, port, gauges, docs, extraProperties);
            createCounterDocuments(host, port, counters, docs, extraProperties);
            createHistogramDocuments(host, port, histograms, docs, extraProperties);
            createMeterDocuments(host, port, meters, docs, extraProperties);
            createTimerDocuments(host, port, timers, docs, extraProperties);

            // A commit is appended only when there are metric documents; an empty list is still
            // passed to the pipeline.
            if (!docs.isEmpty()) {
                // send a commit message to the pipeline
                docs.add(PipelineDocument.newCommit());
            }

            log.trace("Storing " + docs.size() + " metrics into " + collectionName + " using pipeline " + pipelineId);

            try {
                maybeIndexPipeline.get().indexPipelineDocument(pipelineId, collectionName, false, false, false, null, null, null, docs, null);
            } catch (Exception | RESTError e) {
                log.error("Error while indexing system metrics: ", e);
            }
        } else {
            log.debug("Index pipeline service not available. Cannot index metrics.");
        }
    }

    /**
     * Returns null when a counting metric stayed at zero between runs; callers skip those entries.
     */
    private PipelineDocument newDocument(String host, int port, Map.Entry<String, ? extends Metric> entry, Map<String, Object> extraProperties) {
        // A random id makes each run add new documents instead of overwriting earlier ones.
        PipelineDocument doc = new PipelineDocument(UUID.randomUUID().toString());
        doc.addField("name_s", entry.getKey()); // TODO: need to parse the name into different parts
        doc.addField("server_s", host + ":" + port);

        // we make assumptions here about the nature of the metric type
        if (entry.getValue() instanceof Counting) {
            // In this library Counter, Histogram, Meter and Timer are Counting; gauges skip this
            // block.
            long count = ((Counting) entry.getValue()).getCount();
            doc.addField("count_l", count);
            // Only the first run for a name stores its count without an increment; later runs swap
            // in the new count.
            if (lastCount.containsKey(entry.getKey())) {
                Long lc;
                // replace succeeds only if the stored value is still lc, so concurrent reports
                // retry instead of losing an update.
                do {
                    lc = lastCount.get(entry.getKey());
                } while (!lastCount.replace(entry.getKey(), lc, count));
                // Skipped only when both previous and current counts are zero; a steady 5 to 5
                // still yields a document with increment 0.
                if (lc == 0 && count == 0) {
                    // not interested in metrics that don't change
                    return null;
                }
                // increment since the last time
                doc.addField("count_increment_l", (count - lc));
            } else {
                // The first run for a metric is never skipped, even when its count is zero.
                lastCount.putIfAbsent(entry.getKey(), count);
            }
        }

        // Meters and timers are Metered; their rates are converted to the per-second unit set in
        // the constructor.
        if (entry.getValue() instanceof Metered) {
            doc.addField("m1_rate_d", convertRate(((Metered) entry.getValue()).getOneMinuteRate()));
            doc.addField("m5_rate_d", convertRate(((Metered) entry.getValue()).getFiveMinuteRate()));
            doc.addField("m15_rate_d", convertRate(((Metered) entry.getValue()).getFifteenMinuteRate()));
            doc.addField("mean_rate_d", convertRate(((Metered) entry.getValue()).getMeanRate()));
            doc.addField("rate_units_s", getRateUnit());
        }

        // don't set timestamp_tdt until after we check if we should send this doc to Solr
        if (!extraProperties.containsKey("timestamp_tdt"))
            doc.addField("timestamp_tdt", new java.util.Date());

        // optionally add some extra properties to the doc
        addExtraFields(doc, extraProperties);

        return doc;
    }

    /**
     * Counter documents carry only the common fields plus the type.
     */
    private void createCounterDocuments(String host, int port, SortedMap<String, Counter> counters, List<PipelineDocument> docs, Map<String, Object> extraProperties) {
        for (Map.Entry<String, Counter> counterEntry : counters.entrySet()) {
            PipelineDocument doc = newDocument(host, port, counterEntry, extraProperties);
            if (doc == null)
                continue;

            doc.addField("type_s", "counter");
            docs.add(doc);
        }
    }

    @SuppressWarnings("rawtypes")
    private void createGaugeDocuments(String host, int port, SortedMap<String, Gauge> gauges, List<PipelineDocument> docs, Map<String, Object> extraProperties) {
        for (Map.Entry<String, Gauge> gauge : gauges.entrySet()) {
            PipelineDocument doc = newDocument(host, port, gauge, extraProperties);
            if (doc == null)
                continue;

            // Numbers go to value_d; anything else is stored as its string in value_s, and a null
            // value as the text "null".
            Object value = gauge.getValue().getValue();
            if (value != null && (value instanceof Number)) {
                doc.addField("value_d", value);
            } else {
                doc.addField("value_s", (value == null) ? "null" : value.toString());
            }
            doc.addField("type_s", "gauge");
            docs.add(doc);
        }
    }

    /**
     * A null map adds nothing; every entry is added as a field, after the fields newDocument sets
     * itself.
     */
    private void addExtraFields(PipelineDocument doc, Map<String, Object> extraProperties) {
        if (extraProperties != null) {
            for (Map.Entry<String, Object> entry : extraProperties.entrySet())
                doc.addField(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Meter documents carry the common count and rate fields plus the type.
     */
    private void createMeterDocuments(String host, int port, SortedMap<String, Meter> meters, List<PipelineDocument> docs, Map<String, Object> extraProperties) {
        for (Map.Entry<String, Meter> meterEntry : meters.entrySet()) {
            PipelineDocument doc = newDocument(host, port, meterEntry, extraProperties);
            if (doc == null)
                continue;

            doc.addField("type_s", "meter");
            docs.add(doc);
        }
    }

    /**
     * Timer snapshot values are nanoseconds and are converted to milliseconds for every statistic
     * and sample.
     */
    private void createTimerDocuments(String host, int port, SortedMap<String, Timer> timers, List<PipelineDocument> docs, Map<String, Object> extraProperties) {
        for (Map.Entry<String, Timer> timerEntry : timers.entrySet()) {
            PipelineDocument doc = newDocument(host, port, timerEntry, extraProperties);
            if (doc == null)
                continue;

            Snapshot snapshot = timerEntry.getValue().getSnapshot();

            doc.addField("type_s", "timer");
            doc.addField("max_d", convertDuration(snapshot.getMax()));
            doc.addField("mean_d", convertDuration(snapshot.getMean()));
            doc.addField("min_d", convertDuration(snapshot.getMin()));

            doc.addField("p50_d", convertDuration(snapshot.getMedian()));
            doc.addField("p75_d", convertDuration(snapshot.get75thPercentile()));
            doc.addField("p95_d", convertDuration(snapshot.get95thPercentile()));
            doc.addField("p98_d", convertDuration(snapshot.get98thPercentile()));
            doc.addField("p99_d", convertDuration(snapshot.get99thPercentile()));
            doc.addField("p999_d", convertDuration(snapshot.get999thPercentile()));

            doc.addField("stddev_d", convertDuration(snapshot.getStdDev()));
            doc.addField("duration_units_s", getDurationUnit());

            // One values_ds value is added per sample, so the document grows with the snapshot's
            // reservoir size.
            long[] values = snapshot.getValues();
            for (long value : values) {
                doc.addField("values_ds", convertDuration(value));
            }
            docs.add(doc);
        }
    }

    /**
     * Histogram values are not durations, so they are stored unconverted and samples go to the
     * long field values_ls.
     */
    private void createHistogramDocuments(String host, int port, SortedMap<String, Histogram> histograms, List<PipelineDocument> docs, Map<String, Object> extraProperties) {
        for (Map.Entry<String, Histogram> histogramEntry : histograms.entrySet()) {
            PipelineDocument doc = newDocument(host, port, histogramEntry, extraProperties);
            if (doc == null)
                continue;

            Snapshot snapshot = histogramEntry.getValue().getSnapshot();

            doc.addField("type_s", "histogram");
            doc.addField("max_d", snapshot.getMax());
            doc.addField("mean_d", snapshot.getMean());
            doc.addField("min_d", snapshot.getMin());

            doc.addField("p50_d", snapshot.getMedian());
            doc.addField("p75_d", snapshot.get75thPercentile());
            doc.addField("p95_d", snapshot.get95thPercentile());
            doc.addField("p98_d", snapshot.get98thPercentile());
            doc.addField("p99_d", snapshot.get99thPercentile());
            doc.addField("p999_d", snapshot.get999thPercentile());

            doc.addField("stddev_d", snapshot.getStdDev());

            for (long l : snapshot.getValues())
                doc.addField("values_ls", l);
            docs.add(doc);
        }
    }

    /**
     * Defaults to "system_metrics.pipeline" when the property is unset.
     */
    private String getPipelineId() {
        return pipelineName.get();
    }

    private void createCollection(String collectionName, String searchClusterName) throws RESTError {
        // The commit window comes from the configuration component, and the collection is typed as
        // a metrics collection.
        int commitWithin = configurationComponent.solrCommitWithin;
        Collection collection = new Collection(
                collectionName,
                new Date(),
                searchClusterName,
                commitWithin,
                null);
        collection.type = Collection.CollectionType.METRICS;

        // the collection may already have been created concurrently; that case is only logged
        try {
            collectionManager.createCollection(collection, false);
        } catch (ItemStoreException.ItemVersionException ignoreIfComponentLostRace) {
            log.debug("Tried to create the metrics collection '" + collectionName + "' on '" + searchClusterName + "', but it already exists.");
        }
    }
}
