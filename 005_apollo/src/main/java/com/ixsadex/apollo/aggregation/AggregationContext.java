/*
 * Holds the working state of one aggregation job. That state is a size-bounded Guava LoadingCache
 * of results keyed by tuple key, named counters, two timestamps, an event-type string derived from
 * the aggregation type, and free-form properties. setAggregationType derives the event type and
 * cache size and then always rebuilds the cache, so results stored before that call are dropped.
 * The context is its own cache removal listener and forwards non-explicit removals to the
 * registered AggregationContextListeners. createTupleKey turns a grouping tuple into the string
 * key used for results.
 */
package com.ixsadex.apollo.aggregation;

import com.codahale.metrics.MetricRegistry;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Information about a specific aggregation operation.
 */
public class AggregationContext implements RemovalListener<String, Aggregatable> {

    private static final Logger LOG = LoggerFactory.getLogger(AggregationContext.class);

    /**
     * Counter names for the counters map. CACHE_SIZE is also the params key that
     * setAggregationType reads the cache size from.
     */
    public static final String INPUT_COUNT = "input";
    public static final String OUTPUT_COUNT = "output";
    public static final String SKIPPED_COUNT = "skipped";
    public static final String PROCESSED_COUNT = "processed";
    public static final String FAILED_COUNT = "failed";
    public static final String CACHE_SIZE = "cacheSize";
    /**
     * Key returned by createTupleKey when the tuple is null or empty, so all ungrouped input
     * shares one result.
     */
    public static final String DEFAULT_KEY = "__default_key__";

    /**
     * Listener to intercept LRU's (or expired entries)
     */
    public interface AggregationContextListener {

        /**
         * LRU policy is removing an entry
         *
         * @param rk    aggregation key
         * @param value result
         */
        void onRemoval(String rk, Aggregatable value);

    }

    private long aggregationTime;
    private long referenceTime;

    private AggregationType aggregationType;
    private AggregationCollector collector;
    private String aggregationJobId;

    private String eventType;

    // used to track the number of processed vs emitted
    private Map<String, AtomicLong> counters = new HashMap<String, AtomicLong>();

    // optional: metric registry
    private MetricRegistry metricRegistry;

    /**
     * Stays null until setCacheSize runs, which happens through a non-null setAggregationType or a
     * direct call.
     */
    private LoadingCache<String, Aggregatable> aggregationCache;
    private List<AggregationContextListener> listeners = new ArrayList<AggregationContextListener>();
    /**
     * Default capacity, overwritten by a positive CACHE_SIZE param or a positive setCacheSize
     * argument.
     */
    private int cacheSize = 1000;

    // standard properties
    private Map<String, Object> properties = new HashMap<String, Object>();

    /**
     * Both times start at the same clock reading; setAggregationTime later changes only
     * aggregationTime.
     */
    public AggregationContext(AggregationType aggregationType) {
        this.referenceTime = System.currentTimeMillis();
        this.aggregationTime = referenceTime;
        setAggregationType(aggregationType);
    }

    public AggregationContext() {
        this(null);
    }

    public boolean hasResults() {
        return aggregationCache.size() > 0L;
    }

    /**
     * getIfPresent never calls the loader, so an absent key yields null rather than a fresh
     * collector instance.
     */
    public Aggregatable getResult(String aggrKey) {
        return aggregationCache.getIfPresent(aggrKey);
    }

    /**
     * Returns the cache's live map view, so changes made through it go straight to the cache.
     */
    public Map<String, Aggregatable> getResults() {
        return aggregationCache.asMap();
    }

    public void setResult(String aggrKey, Aggregatable result) {

        aggregationCache.put(aggrKey, result);
    }

    /**
     * The value is read before invalidating because invalidate returns nothing. The EXPLICIT
     * removal is not forwarded to listeners, and an absent key returns null.
     */
    public Aggregatable discardResult(String aggrKey) {
        Aggregatable aggregatable = (Aggregatable) aggregationCache.getIfPresent(aggrKey);
        aggregationCache.invalidate(aggrKey);
        return aggregatable;
    }

    /**
     * Removes everything as EXPLICIT removals, so no listener sees these entries.
     */
    public void discardAllResults() {
        aggregationCache.invalidateAll();
    }

    public void setAggregationTime(long aggregationTime) {
        this.aggregationTime = aggregationTime;
    }

    public long getAggregationTime() {
        return aggregationTime;
    }

    /**
     * Event type comes from signalTypes: none gives the type id, one gives that signal, several
     * are joined with '|' (["a","b","c"] gives "a|b|c"). The cache is then rebuilt with either the
     * CACHE_SIZE param or the current size.
     */
    public void setAggregationType(AggregationType aggregationType) {
        this.aggregationType = aggregationType;

        if (this.aggregationType == null) {
            this.eventType = null;
            return;
        }

        if (this.aggregationType.signalTypes.isEmpty()) {
            this.eventType = this.aggregationType.id; // assumes eventType same as id
        } else if (this.aggregationType.signalTypes.size() == 1) {
            this.eventType = this.aggregationType.signalTypes.get(0);
        } else {
            // multiple eventTypes for this job
            StringBuilder sb = new StringBuilder();
            for (int i=0; i < this.aggregationType.signalTypes.size(); i++) {
                if (i > 0) sb.append('|');
                sb.append(this.aggregationType.signalTypes.get(i));
            }
            this.eventType = sb.toString();
        }

        Object cacheSizeParam = aggregationType.params.get(CACHE_SIZE);
        if (cacheSizeParam != null) {
            // The param is stringified and parsed as an int, so 500 or "500" gives 500, while
            // "5.0" or "abc" throws NumberFormatException.
            this.cacheSize = Integer.parseInt(String.valueOf(cacheSizeParam));
        }

        setCacheSize(this.cacheSize);
    }

    public void setCacheSize(int cacheSize) {
        // Old entries are invalidated explicitly, so listeners are not told about them; cleanUp
        // runs any pending cache maintenance before the cache is replaced.
        if (aggregationCache != null) {
            aggregationCache.invalidateAll();
            aggregationCache.cleanUp();
        }

        this.cacheSize = (cacheSize > 0) ? cacheSize : 1000; // non-positive sizes fall back to the default

        // Once maximumSize is exceeded, Guava evicts with cause SIZE, which onRemoval forwards to
        // listeners.
        this.aggregationCache =
                CacheBuilder.newBuilder()
                        .maximumSize(this.cacheSize)
                        .removalListener(this)
                        .recordStats()
                        .build(new CacheLoader<String, Aggregatable>() {
                            // Runs only on loading lookups such as get; a null return makes Guava
                            // throw InvalidCacheLoadException rather than cache null.
                            public Aggregatable load(String key) { // no checked exception
                                // return a default bucket / aggregatable
                                if (collector != null)
                                    return collector.newInstance();
                                else
                                    return null;
                            }
                        });
    }

    public int getCacheSize() {
        return this.cacheSize;
    }

    public AggregationType getAggregationType() {
        return aggregationType;
    }

    public void setAggregationJobId(String aggrJobId) {
        this.aggregationJobId = aggrJobId;
    }

    public String getAggregationJobId() {
        return aggregationJobId;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }

    /**
     * Keys are sorted through a TreeSet, so insertion order does not matter: {b=2, a=1} and {a=1,
     * b=2} both give "{a=1,b=2}", and a null value prints as "null".
     */
    public static final String createTupleKey(Map<String,Object> tuple) {
        if (tuple == null || tuple.isEmpty())
            return DEFAULT_KEY;

        StringBuilder sb = new StringBuilder("{");
        Set<String> keys = new TreeSet<String>(tuple.keySet());
        for (String k : keys) {
            // A length above 1 means an entry already follows the opening brace, so a separator is
            // needed.
            if (sb.length() > 1) sb.append(',');
            sb.append(k).append('=').append(String.valueOf(tuple.get(k)));
        }
        sb.append('}');
        return sb.toString();
    }

    // === counter methods ==================================

    public long incrementCounter(String counterName) {
        // Any counter method creates the named counter at zero on first use, and getCounter does
        // too.
        return ensureCounter(counterName).incrementAndGet();
    }

    public long incrementCounter(String counterName, long val) {
        return ensureCounter(counterName).addAndGet(val);
    }

    public void setCounter(String counterName, long val) {
        ensureCounter(counterName).set(val);
    }

    public long getCounter(String counterName) {
        return ensureCounter(counterName).get();
    }

    public Map<String,AtomicLong> getCounters() {
        // Only the map is copied; the AtomicLong objects are shared, so later increments show
        // through the returned values.
        return new HashMap<String,AtomicLong>(counters); // return a copy
    }

    /**
     * The first lookup is unlocked; the second lookup under the lock keeps two racing callers from
     * each inserting a counter for the same name.
     */
    private AtomicLong ensureCounter(String counterName) {
        AtomicLong cnt = counters.get(counterName);
        if (cnt == null) {
            synchronized(counters) {
                cnt = counters.get(counterName); // double-checked locking
                if (cnt == null) {
                    cnt = new AtomicLong();
                    counters.put(counterName, cnt);
                }
            }
        }

        return cnt;
    }

    /**
     * Cleared names come back at zero on their next use.
     */
    public void clearCounters() {
        counters.clear();
    }

    public MetricRegistry getMetricRegistry() {
        // Created lazily on first access when none was set.
        if (metricRegistry == null)
            metricRegistry = new MetricRegistry();
        return metricRegistry;
    }

    public void setMetricRegistry(MetricRegistry metricRegistry) {
        this.metricRegistry = metricRegistry;
    }

    @Override
    public String toString() {
        // Includes getResults, so every cached entry is rendered.
        return "AggregationContext [aggregationTime=" + aggregationTime + ", aggregationType=" + aggregationType
                + ", results=" + getResults() + ", aggregationJobId=" + aggregationJobId + ", eventType="
                + eventType + ", counters="
                + counters + ", properties=" + properties + "]";
    }

    /**
     * Invoked by the cache framework before results are removed / expired
     */
    public void onRemoval(RemovalNotification<String,Aggregatable> removal) {
        RemovalCause removalCause = removal.getCause();
        // EXPLICIT removals come from invalidate and invalidateAll in this class and are not
        // forwarded. SIZE evictions are forwarded, as are REPLACED removals when setResult
        // overwrites an existing key.
        if (removalCause == RemovalCause.EXPLICIT)
            return;

        if (listeners.isEmpty()) {
            // Without listeners the evicted value is only logged and then lost.
            LOG.warn("No listeners - discarding cache entry="+removal);
        } else {
            for (AggregationContextListener listener : listeners) {
                listener.onRemoval(removal.getKey(), removal.getValue());
            }
        }
    }

    public void addListener(AggregationContextListener listener) {
        // contains uses equals, so registering an equal listener twice has no effect.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(AggregationContextListener listener) {
        listeners.remove(listener);
    }

    public AggregationCollector getCollector() {
        return collector;
    }

    public void setCollector(AggregationCollector collector) {
        this.collector = collector;
    }

    public long getReferenceTime() {
        return referenceTime;
    }

    public void setReferenceTime(long referenceTime) {
        this.referenceTime = referenceTime;
    }

}
